/*
 * Callback that receives a menu row's entry id on click.
 */
package iptv.player.app.interfaces.callbacks;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int id);
}

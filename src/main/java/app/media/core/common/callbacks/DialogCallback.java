/*
 * Single-method callback carrying an action code, as DialogHelper sends 1, 2 or 3 for its buttons.
 */
package app.media.core.common.callbacks;

public interface DialogCallback {
    void onAction(int action);
}

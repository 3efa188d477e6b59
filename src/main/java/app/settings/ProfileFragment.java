/*
 * Builds the profile screen: a header showing the user's name, an account expiry line and an arrow
 * to account details, plus a menu list whose entries depend on device type, preferences, playlist
 * type, database content and license state. Menu entries are collected into menuItems by
 * populateMenu, handed to a MenuAdapter in setupRecyclerView, and clicks come back as numeric ids
 * to onMenuItemClick, which closes the dashboard drawer and starts the matching screen or action.
 * Views are found through getViewById, which caches them per view lifecycle. onViewCreated fills
 * the menu before attaching the adapter so the adapter sees the finished list.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.activities.AboutActivity;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.EPGActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.activities.ThemeActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.MenuItemModel;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.BillingHelper;
import com.zenvizo.xtreamproiptv.utils.SessionHelper;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

import iptv.player.app.adapters.MenuAdapter;
import iptv.player.app.database.ContentDatabase;
import iptv.player.app.database.Preferences;
import iptv.player.app.database.UserPrefs;
import iptv.player.app.interfaces.callbacks.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileFragment extends Fragment {
   // Last fragment created through Companion.getNewInstance().
   @Nullable
   private static ProfileFragment instance;
   /**
    * Holds the factory and the static instance slot that getNewInstance overwrites.
    */
   public static final ProfileFragment.Companion Companion = new ProfileFragment.Companion();
   /**
    * Maps view ids to found views; created lazily by getViewById and emptied in onDestroyView so
    * views from a destroyed hierarchy are not returned.
    */
   private HashMap<Integer, View> viewCache;
   /**
    * One list for the fragment's lifetime; populateMenu refills it in place and the adapter holds
    * this same reference.
    */
   private ArrayList<MenuItemModel> menuItems;

   /**
    * Appends to menuItems, so the order of calls in populateMenu is the order the entries are
    * displayed in.
    */
   private final void addMenuItem(int id, String title, Drawable icon) {
      MenuItemModel item = new MenuItemModel();
      item.setId(id);
      item.setTitle(title);
      item.setIcon(icon);
      this.menuItems.add(item);
   }

   /**
    * Does nothing when detached, on TV, or when hosted by any activity other than
    * DashboardActivity.
    */
   private final void closeDashboardDrawer() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         if (!AppUtils.isTv(activity) && activity instanceof DashboardActivity) {
            ((DashboardActivity)activity).closeDrawer();
         }

      }
   }

   /**
    * Skipped entirely when the fragment has no context, leaving the previous list untouched.
    */
   private final void populateMenu() {
      Context context = this.getContext();
      if (context != null) {
         // Clearing first keeps a second onViewCreated from appending duplicate entries.
         this.menuItems.clear();
         if (!AppUtils.isTv(context)) {
            String localMediaTitle = this.getString(R.string.android_local_media);
            this.addMenuItem(1, localMediaTitle, ContextCompat.getDrawable(context, R.drawable.ic_folder_nav));
         }

         boolean recordingDisabled = Preferences.INSTANCE.isRecordingDisabled();
         if (!recordingDisabled) {
            String recordingTitle = this.getString(R.string.recording);
            this.addMenuItem(9, recordingTitle, ContextCompat.getDrawable(context, R.drawable.ic_record));
         }

         // Catch-up is offered only for the "xtream code api" playlist type and only when the
         // database has the "-1" tv_archive category, the same id and type that case 2 of
         // onMenuItemClick sends.
         if ("xtream code api".equals(Preferences.INSTANCE.getPlaylistType()) && (new ContentDatabase(this.getContext())).hasCategory("-1", "tv_archive", "tv_archive")) {
            String catchUpTitle = this.getString(R.string.catch_up);
            this.addMenuItem(2, catchUpTitle, ContextCompat.getDrawable(context, R.drawable.ic_catch_up));
         }

         String playlistTitle = this.getString(R.string.playlist);
         this.addMenuItem(10, playlistTitle, ContextCompat.getDrawable(context, R.drawable.ic_play_playlist_nav));
         String refreshTitle = this.getString(R.string.refresh_movie_data);
         this.addMenuItem(3, refreshTitle, ContextCompat.getDrawable(context, R.drawable.ic_refresh));
         String settingsTitle = this.getString(R.string.settings);
         this.addMenuItem(4, settingsTitle, ContextCompat.getDrawable(context, R.drawable.ic_data_flow));
         String parentalControlTitle = this.getString(R.string.parental_control);
         this.addMenuItem(11, parentalControlTitle, ContextCompat.getDrawable(context, R.drawable.ic_password));
         String externalPlayerTitle = this.getString(R.string.external_player);
         this.addMenuItem(12, externalPlayerTitle, ContextCompat.getDrawable(context, R.drawable.ic_play_accent));
         String playerSelectionTitle = this.getString(R.string.player_selection);
         this.addMenuItem(13, playerSelectionTitle, ContextCompat.getDrawable(context, R.drawable.ic_player_setting));
         String themesTitle = this.getString(R.string.app_themes);
         this.addMenuItem(5, themesTitle, ContextCompat.getDrawable(context, R.drawable.ic_theme));
         String languageTitle = this.getString(R.string.app_language);
         this.addMenuItem(8, languageTitle, ContextCompat.getDrawable(context, R.drawable.ic_language));
         String speedTestTitle = this.getString(R.string.speed_test);
         this.addMenuItem(15, speedTestTitle, ContextCompat.getDrawable(context, R.drawable.ic_motor));
         // The purchase entry appears only for non-premium licenses.
         boolean premium = BillingHelper.LicenseState.isPremium();
         if (!premium) {
            String purchaseTitle = this.getString(R.string.in_app_purchase);
            this.addMenuItem(18, purchaseTitle, ContextCompat.getDrawable(context, R.drawable.ic_shopping_cart));
         }

         // The About entry uses the same license check, so it too appears only when not premium.
         premium = BillingHelper.LicenseState.isPremium();
         if (!premium) {
            String aboutTitle = this.getString(R.string.about);
            this.addMenuItem(6, aboutTitle, ContextCompat.getDrawable(context, R.drawable.ic_information_white));
         }

         // Logout is added unconditionally and always ends the list.
         String logoutTitle = this.getString(R.string.logout);
         this.addMenuItem(7, logoutTitle, ContextCompat.getDrawable(context, R.drawable.ic_logout_gray));
      }

   }

   /**
    * Refreshes every category type ("all"); success needs no action here, while a failure reason
    * is shown as an error toast.
    */
   private final void refreshAllData() {
      Context context = this.getContext();
      if (context != null) {
         SessionHelper.refreshCategories(context, "all", new SessionHelper.Callback() {
            public void onRefreshComplete() {
            }

            public void onRefreshFailed(@NotNull String reason) {
               ToastUtils.INSTANCE.showError(reason);
            }
         });
      }

   }

   /**
    * Must run after populateMenu, because the adapter receives the menuItems reference as it is at
    * that moment.
    */
   private final void setupRecyclerView() {
      Context context = this.getContext();
      if (context != null) {
         RecyclerView recyclerView = (RecyclerView)this.getViewById(R.id.recyclerView);
         if (recyclerView != null) {
            // Phones get a vertical single-column list (not reversed); a TV or a
            // tablet gets a two-column grid, so a tablet that is not a TV still uses the grid.
            recyclerView.setLayoutManager(!AppUtils.isTv(context) && !AppUtils.isTablet(context) ? new LinearLayoutManager(context, RecyclerView.VERTICAL, false) : new GridLayoutManager(context, 2));
         }

         recyclerView = (RecyclerView)this.getViewById(R.id.recyclerView);
         if (recyclerView != null) {
            ArrayList<MenuItemModel> items = this.menuItems;
            OnMenuItemClickListener listener = new OnMenuItemClickListener() {
               @Override
               public void onMenuItemClick(int id) {
                  // Forwards the clicked entry's id, so ids set in populateMenu must match the
                  // cases in onMenuItemClick.
                  ProfileFragment.this.onMenuItemClick(id);
               }
            };
            recyclerView.setAdapter(new MenuAdapter(context, items, listener));
         }
      }

   }

   /**
    * Reads names from UserPrefs each time, so it reflects current stored values.
    */
   private final void populateUserInfo() {
      TextView textView = (TextView)this.getViewById(R.id.tvName);
      if (textView != null) {
         textView.setText(UserPrefs.INSTANCE.getName());
      }

      // Picks the name when it is non-empty, otherwise the username; for example, name "" and
      // username "user1" give "user1", and if both are null the label is followed by an empty
      // string.
      String displayName = UserPrefs.INSTANCE.getName();
      // Falls back to the username when no name is set.
      if (displayName == null || displayName.length() == 0) {
         displayName = UserPrefs.INSTANCE.getUsername();
      }

      textView = (TextView)this.getViewById(R.id.tvUsername);
      if (textView != null) {
         // The label is HTML-formatted bold text rendered through AppUtils.fromHtml, followed by
         // the chosen display name.
         textView.setText(AppUtils.fromHtml("<font color='#ffffff'><b>" + this.getString(R.string.name) + ":</b></font> " + (displayName == null ? "" : displayName)));
      }

      // For the "xtream code m3u" playlist type the tvURL line is hidden with GONE, removing it
      // from the layout.
      if ("xtream code m3u".equals(Preferences.INSTANCE.getPlaylistType())) {
         textView = (TextView)this.getViewById(R.id.tvURL);
         if (textView != null) {
            textView.setVisibility(View.GONE);
         }
      }

      textView = (TextView)this.getViewById(R.id.tvURL);
      if (textView != null) {
         // The expiry value comes from AppUtils.getExpiryDate; a null result is shown as nothing
         // after the label.
         String label = "<font color='#ffffff'><b>" + this.getString(R.string.account_expiry_date) + "</b></font> ";
         String expiryDate = AppUtils.getExpiryDate(this.getContext());
         if (expiryDate == null) {
            expiryDate = "";
         }

         textView.setText(AppUtils.fromHtml(label + expiryDate));
      }

   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Inflates without attaching; the fragment manager adds the view to the container.
      return inflater.inflate(R.layout.fragment_profile, container, false);
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Menu and header are filled before setupRecyclerView so the adapter starts with the
      // complete list.
      this.populateMenu();
      this.populateUserInfo();
      this.setupManageProfileClick();
      if ("xtream code m3u".equals(Preferences.INSTANCE.getPlaylistType())) {
         ImageView nextIcon = (ImageView)this.getViewById(R.id.iv_next);
         if (nextIcon != null) {
            // INVISIBLE hides the arrow for m3u playlists but keeps its space in the layout.
            nextIcon.setVisibility(View.INVISIBLE);
         }
      }

      this.setupRecyclerView();
   }

   /**
    * Dispatches a menu id; most cases close the drawer and launch a screen, and any id with no
    * case returns without doing anything.
    */
   public final void onMenuItemClick(int id) {
      Context context;
      Intent intent;
      Activity activity;
      Intent activityIntent;
      switch(id) {
      case 1:
         this.closeDashboardDrawer();
         this.startActivity(new Intent(this.getContext(), MainActivity.class));
         return;
      // Opens the stream list on an "All" category with id "-1" and type tv_archive.
      case 2: {
         this.closeDashboardDrawer();
         CategoryModel model = new CategoryModel();
         model.setName(this.getString(R.string.all));
         model.setCategoryId("-1");
         model.setType("tv_archive");
         Intent streamIntent = new Intent(this.getContext(), StreamWithCatActivity.class);
         streamIntent.putExtra("model", model);
         this.startActivity(streamIntent);
         return;
      }
      case 3:
         this.closeDashboardDrawer();
         // Starts a background category refresh; see refreshAllData for failure handling.
         this.refreshAllData();
         return;
      case 4:
         this.closeDashboardDrawer();
         // Cases 4 and 5 break out of the switch to the shared startActivity at the end; with no
         // activity they return instead.
         activity = this.getActivity();
         if (activity != null) {
            activityIntent = new Intent(activity, SettingActivity.class);
            break;
         }

         return;
      case 5:
         activity = this.getActivity();
         if (activity != null) {
            this.closeDashboardDrawer();
            activityIntent = new Intent(activity, ThemeActivity.class);
            break;
         }

         return;
      case 6: {
         FragmentActivity fragmentActivity = this.getActivity();
         if (fragmentActivity != null) {
            this.closeDashboardDrawer();
            // Started from the fragment itself, with the activity only used as the intent's
            // context.
            this.startActivity(new Intent(fragmentActivity, AboutActivity.class));
         }

         return;
      }
      case 7: {
         this.closeDashboardDrawer();
         Context logoutContext = this.getContext();
         if (logoutContext != null) {
            // Logout is delegated to SessionHelper with the current context; nothing happens when
            // detached.
            SessionHelper.logout(logoutContext);
         }

         return;
      }
      case 8:
         // Cases 8 to 17 start activities through the context, and close the drawer only when a
         // context exists.
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, AppLanguageActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 9:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, RecordingActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 10: {
         Context playlistContext = this.getContext();
         if (playlistContext != null) {
            this.closeDashboardDrawer();
            // Same "All" model as case 2 but with type playlist.
            CategoryModel model = new CategoryModel();
            model.setName(this.getString(R.string.all));
            model.setCategoryId("-1");
            model.setType("playlist");
            Intent streamIntent = new Intent(this.getContext(), StreamWithCatActivity.class);
            streamIntent.putExtra("model", model);
            playlistContext.startActivity(streamIntent);
         }

         return;
      }
      case 11:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, ParentalControlActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 12:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, AddedExternalPlayerActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 13:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, PlayerSelectionActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 14:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, EPGActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 15:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            intent = new Intent(context, SpeedTestActivity.class);
            context.startActivity(intent);
            return;
         }

         return;
      case 17:
         context = this.getContext();
         if (context != null) {
            this.closeDashboardDrawer();
            // The "BackUp" action is set on the intent for BackUpActivity.
            intent = (new Intent(context, BackUpActivity.class)).setAction("BackUp");
            context.startActivity(intent);
            return;
         }

         return;
      default:
         return;
      }

      // Reached only through the break in cases 4 and 5, where activity and activityIntent are
      // both assigned.
      activity.startActivity(activityIntent);
   }

   /**
    * Hides the manage-profile text and makes the arrow icon open AccountInfoActivity after closing
    * the drawer.
    */
   public final void setupManageProfileClick() {
      TextView manageProfile = (TextView)this.getViewById(R.id.tvManageProfile);
      if (manageProfile != null) {
         manageProfile.setVisibility(View.GONE);
      }

      this.getViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ProfileFragment.this.closeDashboardDrawer();
            ProfileFragment.this.startActivity(new Intent(ProfileFragment.this.getContext(), AccountInfoActivity.class));
         }
      });
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after super drops references to views of the destroyed hierarchy.
      this.clearViewCache();
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Looks up views once and caches them until the view is destroyed.
   public View getViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      // A cached null (id not found) is treated as a miss, so the lookup is retried on the next
      // call.
      View view = this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            // Before onCreateView returns or after the view is destroyed there is no root, so null
            // is returned and nothing is cached.
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public ProfileFragment() {
      // The list exists from construction so populateMenu and setupRecyclerView never see null.
      this.menuItems = new ArrayList<>();
   }

   public static final class Companion {
      private Companion() {
      }

      @Nullable
      public final ProfileFragment getInstance() {
         return ProfileFragment.instance;
      }

      public final void setInstance(@Nullable ProfileFragment fragment) {
         ProfileFragment.instance = fragment;
      }

      @Nullable
      public final ProfileFragment getNewInstance() {
         // Every call creates a new fragment and replaces the static instance, so getInstance
         // returns the most recently created one.
         this.setInstance(new ProfileFragment());
         return this.getInstance();
      }
   }
}

/*
 * Lets the user change the parental-control password from three text fields: old, new and
 * confirmation. The positive button runs updatePassword, which checks the fields in a fixed order,
 * compares the old password against ParentalPrefs, and saves the new one; the first failing check
 * marks one field with an error, shake and focus through showFieldError. The negative button is
 * hidden, so this fragment offers only the update action. Views are found through a cache that is
 * cleared when the view is destroyed.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.utils.AnimationHelper;
import com.zenvizo.xtreamproiptv.utils.FocusAnimationListener;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

import iptv.player.app.database.ParentalPrefs;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateParentalPasswordFragment extends Fragment {
   public static final UpdateParentalPasswordFragment.Companion Companion = new UpdateParentalPasswordFragment.Companion();
   /**
    * View-id cache filled by getViewById and emptied in onDestroyView.
    */
   private HashMap<Integer, View> viewCache;

   /**
    * Does nothing when detached; otherwise sets the message, shakes the field and moves focus to
    * it, both normally and in touch mode, skipping a null field.
    */
   private final void showFieldError(EditText field, String message) {
      Context context = this.getContext();
      if (context != null) {
         if (field != null) {
            field.setError(message);
         }

         if (field != null) {
            field.startAnimation(AnimationHelper.INSTANCE.getShakeAnimation(context));
         }

         if (field != null) {
            field.requestFocus();
         }

         if (field != null) {
            field.requestFocusFromTouch();
         }
      }

   }

   /**
    * Each check short-circuits to a single error, so only the first problem is reported per tap.
    */
   private final void updatePassword() {
      EditText oldPasswordField = (EditText)this.getViewById(R.id.etOldPassword);
      String oldPassword = String.valueOf(oldPasswordField != null ? oldPasswordField.getText() : null);
      EditText newPasswordField = (EditText)this.getViewById(R.id.etNewPassword);
      String newPassword = String.valueOf(newPasswordField != null ? newPasswordField.getText() : null);
      EditText confirmPasswordField = (EditText)this.getViewById(R.id.etConfirmPassword);
      String confirmPassword = String.valueOf(confirmPasswordField != null ? confirmPasswordField.getText() : null);
      EditText errorField;
      String errorMessage;
      // An empty old password reports "required" on the old-password field, else an empty new
      // password reports it on the new-password field.
      if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)) {
         if (!TextUtils.isEmpty(confirmPassword)) {
            if (!newPassword.equals(confirmPassword)) {
               errorField = (EditText)this.getViewById(R.id.etConfirmPassword);
               errorMessage = this.getString(R.string.mismatch);
            } else {
               ParentalPrefs parentalPrefs = new ParentalPrefs(this.getContext());
               // The typed old password must equal the stored one, with "" passed to getPassword
               // as the fallback argument.
               if (oldPassword.equals(parentalPrefs.getPassword(""))) {
                  // A positive count from savePassword means success; any other value shows a
                  // generic error toast, and neither path reaches showFieldError.
                  if (parentalPrefs.savePassword(newPassword) > 0) {
                     ToastUtils.INSTANCE.showSuccess(this.getString(R.string.password_update_success_message));
                     return;
                  }

                  ToastUtils.INSTANCE.showError("Something went wrong, Please try again");
                  return;
               }

               errorField = (EditText)this.getViewById(R.id.etOldPassword);
               errorMessage = this.getString(R.string.invalid_password);
            }
         } else {
            errorField = (EditText)this.getViewById(R.id.etConfirmPassword);
            errorMessage = this.getString(R.string.required);
         }
      } else {
         errorField = (EditText)this.getViewById(TextUtils.isEmpty(oldPassword) ? R.id.etOldPassword : R.id.etNewPassword);
         errorMessage = this.getString(R.string.required);
      }

      // Reached by every validation failure, with errorField and errorMessage set by whichever
      // branch failed.
      this.showFieldError(errorField, errorMessage);
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Button button = (Button)this.getViewById(R.id.btn_positive);
      if (button != null) {
         // The shared button layout is relabeled as "update" for this screen.
         button.setText(this.getString(R.string.update));
      }

      Context context = this.getContext();
      if (context != null) {
         Button positiveButton = (Button)this.getViewById(R.id.btn_positive);
         // Gives the positive button its focus animation; this runs only when a context is
         // present.
         positiveButton.setOnFocusChangeListener(new FocusAnimationListener(positiveButton, context));
      }

      button = (Button)this.getViewById(R.id.btn_positive);
      if (button != null) {
         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               UpdateParentalPasswordFragment.this.updatePassword();
            }
         });
      }

      button = (Button)this.getViewById(R.id.btn_negative);
      if (button != null) {
         // GONE removes the negative button from the layout.
         button.setVisibility(View.GONE);
      }

   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Inflated without attaching; the fragment manager handles placement.
      return inflater.inflate(R.layout.fragment_update_parental_password_fragment, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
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

      // A cached null is treated as a miss, so a missing view is looked up again next time.
      View view = this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            // Before the view exists or after it is destroyed, null is returned and nothing is
            // cached.
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public static final class Companion {
      private Companion() {
      }

      @NotNull
      public final UpdateParentalPasswordFragment createInstance() {
         // Returns a new fragment on every call; no instance is kept.
         return new UpdateParentalPasswordFragment();
      }
   }
}

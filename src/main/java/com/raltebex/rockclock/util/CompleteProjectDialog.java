/*
 * Builds and shows a full-screen, undimmed modal that congratulates the user on a completed goal.
 * It inflates modal_complete_project and applies FontManager typefaces. It then wires three
 * actions: the Twitter icon shares a canned message, the set-new-goal button opens
 * GoalEditActivity, and the close button only dismisses. The context must be an Activity, because
 * sharing casts it and finishActivity finishes it.
 */
package com.raltebex.rockclock.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.activities.GoalEditActivity;

public class CompleteProjectDialog {

   public static void showGoalCompleteDialog(final Context context, final boolean finishActivity, final int mode) {
      final Dialog dialog = new Dialog (context);
      // Window features must be requested before setContentView, so this call has to stay ahead of
      // the layout.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.modal_complete_project);

      TextView copy = (TextView) dialog.findViewById(R.id.header_copy);
      TextView copy2 = (TextView) dialog.findViewById(R.id.header_copy_2);
      TextView tvSubheader = (TextView) dialog.findViewById(R.id.header_sub);
      TextView tvSubheader2 = (TextView) dialog.findViewById(R.id.header_sub_2);
      TextView shareCopy = (TextView) dialog.findViewById(R.id.header_share_copy);
      copy.setTypeface(FontManager.getInstance(context).headingTypeface);
      copy2.setTypeface(FontManager.getInstance(context).headingTypeface);
      tvSubheader.setTypeface(FontManager.getInstance(context).bodyTypeface);
      tvSubheader2.setTypeface(FontManager.getInstance(context).headingTypeface);
      shareCopy.setTypeface(FontManager.getInstance(context).headingTypeface);
      
      Button setNewGoalButton = (Button) dialog.findViewById(R.id.button_set_new_goal);
      setNewGoalButton.setTypeface(FontManager.getInstance(context).headingTypeface);
      
      ImageView twitterView = (ImageView) dialog.findViewById(R.id.twitter_icon);
      
      twitterView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            shareGoal(context);
         }
      });
   
      setNewGoalButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SoundManager.getInstance(context).playTapSound(context);
            Intent intent = new Intent(context, GoalEditActivity.class);
            // The caller's mode is passed through unchanged, together with a newGoal flag set to
            // true.
            intent.putExtra("mode", mode);
            intent.putExtra("newGoal", true);
            context.startActivity(intent);
            // When finishActivity is true, the calling activity is finished after the editor has
            // started, so it does not stay underneath the editor.
            dialog.dismiss();
            if (finishActivity) {
               ((Activity)context).finish();
            }
         }

      });
   
      ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_dialog_button);
      closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
   
      Window modalWindow = dialog.getWindow();
      // Sizing the window to match its parent, clearing the dim flag and using a transparent
      // background lets the layout itself draw the whole overlay.
      modalWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      modalWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      modalWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.show();
   }
   
   private static void shareGoal(Context context) {        
      ShareHelper.share(
              context.getResources().getString(R.string.share_goal_complete),
         (Activity) context);
   }

}

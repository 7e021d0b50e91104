/*
 * Util's companion object holds stateless helpers: a network check and three methods that build an
 * AlertDialog, show it at once and return it. Each dialog helper wraps all of its work in
 * try/catch, printing the stack trace and returning null on any exception, so callers must allow
 * for a null dialog. Listeners are attached directly to the dialog buttons. A null listener still
 * gives a button, and that button just dismisses the dialog. The deny-explanation dialog writes
 * its checkbox state into CacheManager, which is shared state other code can read.
 */
package com.ld.an.phd.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.ld.an.phd.R
import com.ld.an.phd.cache.CacheManager

class Util {
    companion object {

        /**
         * Checks whether a network connection is available.
         * @param context context for using network
         * @return whether network status is connected
         */
        fun checkNetworkConnectivity(context: Context): Boolean {
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Only checks that a default network exists. It does not check whether that network
            // reaches the internet, so a network that is up but has no working internet access
            // still returns true.
            if (connectivityManager.activeNetwork != null)
                return true

            return false
        }

        /**
         * The positive button runs onClickListener and the negative button runs denyListener.
         * Because cancellable defaults to false, the user must pick one of the two buttons to
         * close the dialog.
         */
        fun showNotificationPermissionDirectionsDialog(
            activity: FragmentActivity,
            cancellable: Boolean = false,
            onClickListener: DialogInterface.OnClickListener? = null,
            denyListener: DialogInterface.OnClickListener? = null
        ): AlertDialog? {
            return try {
                val builder = AlertDialog.Builder(activity).setCancelable(cancellable)
                val dialogInflater = activity.layoutInflater
                // The layout is inflated with no parent because the dialog supplies its own
                // container once setView attaches it.
                val dialogView = dialogInflater.inflate(R.layout.dialog_permission_deny_confirmation_check, null)

                builder.setView(dialogView)

                // Set views
                dialogView.findViewById<AppCompatTextView>(R.id.textview_dialog_permission_deny_confirmation_title).text = activity.resources.getString(R.string.notification_dialog_permission_deny_confirmation_title)
                dialogView.findViewById<AppCompatTextView>(R.id.textview_dialog_permission_deny_confirmation_content).text = activity.resources.getString(R.string.notification_dialog_permission_deny_confirmation_content)
                builder.setPositiveButton(activity.resources.getString(R.string.allow_to_open_permission), onClickListener)
                builder.setNegativeButton(activity.resources.getString(R.string.not_allow_to_open_permission), denyListener)

                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
                alertDialog
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Shows a single OK button plus a never-show-again checkbox whose state is persisted
         * through CacheManager.
         */
        fun showPermissionDenyExplanationDialog(
            activity: FragmentActivity,
            cancellable: Boolean = false,
            onClickListener: DialogInterface.OnClickListener? = null
        ): AlertDialog? {
            return try {
                val builder = AlertDialog.Builder(activity).setCancelable(cancellable)
                val dialogInflater = activity.layoutInflater
                val dialogView = dialogInflater.inflate(R.layout.dialog_permission_deny_explanation, null)

                builder.setView(dialogView)

                // Set views
                dialogView.findViewById<AppCompatTextView>(R.id.textview_dialog_permission_deny_explanation_title).text = activity.resources.getString(R.string.notification_dialog_permission_deny_explanation_title)
                dialogView.findViewById<AppCompatTextView>(R.id.textview_dialog_permission_deny_explanation_content).text = activity.resources.getString(R.string.notification_dialog_permission_deny_explanation_content)
                dialogView.findViewById<AppCompatCheckBox>(R.id.checkbox_dialog_never_exist).text = activity.resources.getString(R.string.never_show_again_message)
                // The flag is saved on every click, not when the dialog closes, so ticking and
                // then unticking the box leaves it false. A choice already made stays saved even
                // if the dialog is later dismissed some other way.
                dialogView.findViewById<AppCompatCheckBox>(R.id.checkbox_dialog_never_exist).setOnClickListener {
                    CacheManager.unableToDisplayPermissionExplanation = dialogView.findViewById<AppCompatCheckBox>(R.id.checkbox_dialog_never_exist).isChecked
                }
                builder.setPositiveButton(activity.resources.getString(R.string.dialog_text_common_ok_btn), onClickListener)

                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
                alertDialog
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Common method for displaying alert dialog
         * @param activity - handler to control alert dialog
         * @param dialogMessage - shown message
         * @param cancellable - whether dialog can be dismissed without allowing the user to make a choice for one of the buttons
         * @param dialogPositiveButtonText - text content for dialog's positive button
         * @param onClickListener - setting button's click event
         * @param cancelListener - setting negative button's click event, no negative button when null
         * @return the shown dialog, or null if it could not be shown
         * */
        fun showDialog(
            activity: FragmentActivity,
            dialogMessage: Any?,
            cancellable: Boolean = false,
            dialogPositiveButtonText: String? = null,
            onClickListener: DialogInterface.OnClickListener? = null,
            cancelListener: DialogInterface.OnClickListener? = null
        ): AlertDialog? {
            // dialogMessage decides the text by its runtime type. An Int is read as a string
            // resource id, and a String is shown as it is. Any other type, or null, gives a dialog
            // with no message. For example, passing 42L shows no message, because a Long is not an
            // Int.
            return try {
                // Set alert dialog
                val builder = AlertDialog.Builder(activity).setCancelable(cancellable)
                // When dialogPositiveButtonText is null, the shared OK text is used instead.
                builder.setPositiveButton(
                    dialogPositiveButtonText
                        ?: activity.resources.getString(R.string.dialog_text_common_ok_btn),
                    onClickListener
                )
                // A negative button exists only when cancelListener is given. Without one, the
                // dialog has a single button.
                if (cancelListener != null){
                    builder.setNegativeButton(
                        activity.resources.getString(R.string.dialog_text_common_cancel_btn),
                        cancelListener
                    )
                }


                // If resourceId for dialog message is from string-type file
                if (dialogMessage is Int) {
                    builder.setMessage(dialogMessage)
                    // If custom message will show to users
                } else if (dialogMessage is String) {
                    builder.setMessage(dialogMessage)
                }
                val alertDialog: AlertDialog = builder.create()
                // show() can throw if the activity's window is no longer valid. The catch below
                // then returns null instead of the dialog.
                alertDialog.show()
                alertDialog
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }
}

/*
 * Asks the user to confirm removing a provider from their daily help. The tapped row is recorded
 * on the fragment, then an alert dialog names the user and the provider in bold. Its Delete button
 * is wired to a confirm listener built from the fragment, and Cancel uses a shared dismiss
 * listener.
 */
package com.briteria.android.user.adapter;

import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;
import com.briteria.android.user.ui.MyDailyHelpFragment;
import com.briteria.android.user.ui.DismissClickListener;
import com.briteria.android.user.ui.RemoveConfirmClickListener;

public final class DeleteServiceProviderClickListener implements View.OnClickListener {
    private final MyDailyHelpAdapter adapter;
    private final int position;

    public DeleteServiceProviderClickListener(MyDailyHelpAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context instanceof UserActivity) {
            MyDailyHelpFragment fragment = adapter.fragment;
            // Recorded before the dialog is built because the message reads the provider through
            // posSelected, and the confirm listener is given only the fragment, not the position.
            fragment.posSelected = position;
            // The message is assembled as HTML markup and parsed with Html.fromHtml so the bold
            // tags render as formatting instead of showing as text.
            new AlertDialog.Builder(fragment.getActivity()).setTitle("Delete Service Provider!")
                    .setMessage(Html.fromHtml(GeneratedOutlineSupport.outline17("<b>")
                    .append(LocalData.getUserName(fragment.getActivity()))
                    .append("</b> are you sure you want to delete <b>")
                    .append(fragment.servicesList.get(fragment.posSelected).getServiceProviderName())
                    .append("</b> from your daily help?").toString()))
                    .setPositiveButton("Delete", new RemoveConfirmClickListener(fragment))
                    .setNegativeButton("Cancel", DismissClickListener.INSTANCE)
                    .show();
        }
    }
}

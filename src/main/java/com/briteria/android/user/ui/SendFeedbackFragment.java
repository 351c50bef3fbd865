/*
 * Fragment that shows a feedback link, which opens an app chooser for sending an email. The
 * subject always contains the user id. When a company is selected, it also contains the company
 * and society ids. On inflation it asks the host UserActivity to update its add button. If
 * starting the email intent fails, a toast says no email app is installed.
 */
package com.briteria.android.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;

public class SendFeedbackFragment extends Fragment {

    public TextView textFeedback;
    public SendFeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_send_feedback, container, false);
        FirebaseAnalytics.getInstance(getActivity());
        // actionView is looked up in the host activity's layout, while rootView and noInternetView
        // come from this fragment's own view.
        CoordinatorLayout actionView = (CoordinatorLayout) getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.rootView);
        RelativeLayout noInternetorView = (RelativeLayout) view.findViewById(R.id.noInternetView);

        ((UserActivity)getActivity()).setAddButtonVisibility();
        textFeedback=(TextView)view.findViewById(R.id.textFeedback);
        textFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                    // addresses.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto: support@mail.example"));
                    // An empty company id gives a subject with only the user id. Otherwise the
                    // user, company and society ids are joined by hyphens. For example, user 12,
                    // company 5 and society 3 give "User-Feedback [12-5-3".
                    if(LocalData.getCompanyId(getActivity()).length()==0)
                        i.putExtra(Intent.EXTRA_SUBJECT, "User-Feedback [" + LocalData.getUserId(getActivity()));
                    else
                    i.putExtra(Intent.EXTRA_SUBJECT, "User-Feedback [" + LocalData.getUserId(getActivity())+"-"+LocalData.getCompanyId(getActivity())+"-"+LocalData.getSocietyId(getActivity()));
                    // If starting the chooser throws, the exception is caught and printed, and a
                    // toast reports that no email app is installed.
                    startActivity(Intent.createChooser(i, "Write Via"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    HelperMethod.showToast(getContext(), "Email app is not installed in your phone", true);
                }
            }
        });

        return view;
    }
}

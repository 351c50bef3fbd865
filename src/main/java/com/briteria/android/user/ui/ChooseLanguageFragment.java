/*
 * Lets the user pick one of four app languages and save it after a confirmation dialog.
 * onCreateView reads the stored language code into the language field and marks that row with
 * setLanguage. onClick turns each tapped row into a code ("en", "hi", "mr", "gu"). When that code
 * differs from the stored one, it asks for confirmation. On confirm it moves the checkmark, stores
 * the code through LocalData and calls HelperMethod.setLanguage. The confirm button instead stores
 * the current code at once.
 */
package com.briteria.android.user.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.user.UserActivity;

public class ChooseLanguageFragment extends Fragment implements View.OnClickListener
{
    /**
     * The four language rows; setLanguage sets their right-hand drawables, so it needs them bound
     * first.
     */
    public TextView textEnglish, textHindi, textMarathi, textGujarati;
    public Button buttonChooseLanguage;
    /**
     * Holds the code currently picked on screen, which may differ from the stored code until it is
     * confirmed; it is replaced by the stored value in onCreateView.
     */
    public String language ="";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_language, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        CoordinatorLayout actionView = getActivity().findViewById(R.id.actionView);
        RelativeLayout rootView           = view.findViewById(R.id.rootView);
        RelativeLayout noInternetView     = view.findViewById(R.id.noInternetView);

        // Starts the screen from the stored code so the checkmark and the later comparison in
        // onClick both begin from what is saved.
        language = LocalData.getLanguage(getActivity());
        Log.e("lang ",language);
        textEnglish = view.findViewById(R.id.textEnglish);
        textHindi = view.findViewById(R.id.textHindi);
        textMarathi = view.findViewById(R.id.textMarathi);
        textGujarati = view.findViewById(R.id.textGujarati);

        buttonChooseLanguage = view.findViewById(R.id.buttonChooseLanguage);

        ((UserActivity)getActivity()).setAddButtonVisibility();

        // One listener serves all five views; onClick tells them apart by view id.
        textEnglish.setOnClickListener(this);
        textHindi.setOnClickListener(this);
        textMarathi.setOnClickListener(this);
        textGujarati.setOnClickListener(this);
        buttonChooseLanguage.setOnClickListener(this);

        // Runs only after all four TextViews are found, since setLanguage calls methods on each of
        // them.
        setLanguage();

        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Row taps change only the field here; nothing is stored until the dialog is confirmed or
        // the button is pressed.
        switch (view.getId())
        {
            case R.id.textEnglish:
                language = "en";
                break;

            case R.id.textHindi:
                language = "hi";
                break;

            case R.id.textMarathi:
                language = "mr";
                break;

            case R.id.textGujarati:
                language = "gu";
                break;

            // Stores the code picked so far without a dialog; because the stored value now equals
            // language, the check below then opens no dialog.
            case R.id.buttonChooseLanguage:
                LocalData.setLanguage(getActivity(), language);
                HelperMethod.setLanguage(getActivity(), true);
                break;

            // Any other view id falls back to English, which can still open the dialog if the
            // stored code is not "en".
            default:
                language = "en";
                break;
        }

        // Choosing the language already stored opens nothing, e.g. tapping Hindi when "hi" is
        // saved.
        if (!language.equals(LocalData.getLanguage(getActivity())))
        {
            // The message bolds the user's name and the language's native name; any code other
            // than "hi", "mr" or "gu" is shown as English.
            new AlertDialog.Builder(getActivity()).setTitle("Choose Language!")
                    .setMessage(Html.fromHtml("<b>" + LocalData.getUserName(getActivity()) + "</b> are you sure you want to select <b>" + (language.equals("hi") ? "हिंदी" : language.equals("mr") ? "मराठी" : language.equals("gu") ? "ગુજરાતી" : "English") + "</b> as you preferred language?"))
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                    {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                                dialogInterface.dismiss();
                                // The checkmark moves before the code is stored, so the rows
                                // reflect the pick even while HelperMethod.setLanguage runs.
                                setLanguage();
                                LocalData.setLanguage(getActivity(), language);
                                HelperMethod.setLanguage(getActivity(), true);
                           }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Cancel leaves language at the tapped code and the checkmark
                            // unchanged, so a later press of the confirm button stores that code
                            // without asking.
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Puts the done icon on the row matching language and plain icons on the other three; a code
     * outside the four cases matches no case and leaves every row unchanged.
     */
    public final void setLanguage()
    {
        switch (language)
        {
            case "en":
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;

            case "hi":
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;

            case "mr":
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;

            case "gu":
                textGujarati.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, R.drawable.done_icon, 0);
                textEnglish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textHindi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                textMarathi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.language_icon, 0, 0, 0);
                break;
        }
    }
}

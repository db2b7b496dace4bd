/*
 * Base for the SDK's fragments, hosted by FillrBaseFormApproveActivity. onCreate builds a
 * preference store for subclasses, and setUserVisibleHint records whether the fragment is visible.
 * Helpers fill a subtitle view, style text inputs and render the terms text. The fragment is also
 * its own span converter: setTermsAndConditions passes this to RichTextUtils.replaceAll, so the
 * URL spans in the terms are rebuilt as LinkClickableSpan objects through convert.
 */
package com.quatalor.browsersdk.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.R;
import com.quatalor.core.customviews.LinkClickableSpan;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.utilities.RichTextUtils;

import net.nordedex.helper.HelperFunctions;

public abstract class FillrBSDKBaseFragment extends Fragment implements RichTextUtils.SpanConverter<URLSpan, LinkClickableSpan> {

    /**
     * Mirrors the last value passed to setUserVisibleHint and stays false until the first call.
     */
    private boolean m_iAmVisible = false;
    protected AppPreferenceStore mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new AppPreferenceStore(getContext());
    }

    /**
     * Casts the host activity, so a host of any other type throws ClassCastException; returns null
     * while the fragment is detached.
     */
    public FillrBaseFormApproveActivity getSDKProfileActivity() {
        return (FillrBaseFormApproveActivity) getActivity();
    }

    public boolean isVisibleToUser() {
        return m_iAmVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_iAmVisible = true;
        } else {
            m_iAmVisible = false;
        }
    }

    /**
     * Returns whatever fragment sits in R.id.fragment_container, which need not be this instance;
     * returns null while detached.
     */
    public FillrBSDKBaseFragment getCurrentFragment() {
        if (getActivity() == null) return null;
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        if (fragmentManager == null) return null;
        return (FillrBSDKBaseFragment) fragmentManager.findFragmentById(R.id.fragment_container);
    }

    protected void setSubTitle(View view, String subTitleTxt) {
        setSubTitle(view, subTitleTxt, -1);
    }

    /**
     * A textSize of zero or below, such as the -1 from the two-argument overload, keeps the
     * layout's size. Nothing happens when the view has no R.id.keystroke_counter child.
     */
    protected void setSubTitle(View view, String subTitleTxt, int textSize) {
        TextView txtDes = view.findViewById(R.id.keystroke_counter);
        if (txtDes != null) {
            txtDes.setText(subTitleTxt);

            // Apply Custom Styles if Any
            if(textSize > 0) {
                txtDes.setTextSize(textSize);
            }
        }
    }

    /**
     * Does nothing by default; subclasses can override it to redraw their content.
     */
    public void refreshView() {
    }

    protected void setTermsAndConditions(TextView termsText) {
        String html = getString(R.string.terms_condition_policy);
        // Every fillrweb in the resource becomes http, so those links turn into ordinary web URLs
        // before the HTML is parsed.
        html = html.replace("fillrweb", "http");
        termsText.setText(Html.fromHtml(html));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The text read back holds the URLSpans that Html.fromHtml created; each one is swapped
        // through convert and the result is set again.
        Spanned spanText = (Spanned) termsText.getText();
        Spanned s = RichTextUtils.replaceAll(spanText, URLSpan.class, this);
        termsText.setText(s);
    }

    @Override
    public LinkClickableSpan convert(URLSpan originalSpan) {
        return new LinkClickableSpan(originalSpan.getURL(),
                new LinkClickableSpan.OnClickListener() {
            @Override
            public void onClick(String linkUrl) {

                //hide keyboard
                HelperFunctions.hideKeyboard(getActivity());
                GeneralUtilities.showDownloadDialog(getActivity(), linkUrl);
            }
        });
    }

    /**
     * Applies the profile text color, a hint built from R.string.text_hint_sdk with hintArg as its
     * format argument, and a fixed size of 16.
     */
    protected void setMaterialTextProperties(String hintArg, String labelText, EditText editText) {
        editText.setTextColor(getResources().getColor(R.color.com_quatalor_listview_profile_text));
        editText.setHint(getString(R.string.text_hint_sdk, hintArg));
        editText.setTextSize(16);
    }

}

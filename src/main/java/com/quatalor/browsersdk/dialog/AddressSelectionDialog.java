/*
 * newInstance stores the element in the arguments, and onCreateDialog shows a text box titled with
 * the element's display name. OK trims the text. When the result is non-empty and a target
 * fragment is set, OK calls the target's onActivityResult directly, with RESULT_OK and
 * InputFragmentDialog's extra keys, and then reports success to the listener. The Cancel button, a
 * back press or outside tap, an empty entry and a missing target all reach
 * onAddressSelectionCanceled(false). The listener is a plain field, not an argument, so it must be
 * set again on every new instance.
 */
package com.quatalor.browsersdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quatalor.core.R;

import net.nordedex.schema.Element;

/**
 * Asks for an address for one address element. The typed address goes back to the target
 * fragment's onActivityResult with "element.value" and "element.key", and the listener hears
 * whether an address was chosen.
 */
@SuppressWarnings("deprecation")
public class AddressSelectionDialog extends DialogFragment {

    /**
     * This dialog calls only onAddressSelectionFinished and onAddressSelectionCanceled. Every
     * cancel path passes false.
     */
    public interface AddressSelectionDialogListener {
        void onAddressSelectionFinished();

        void onAddressSelectionCanceled(boolean notAvailable);

        void onAddressListInvalidated();
    }

    private AddressSelectionDialogListener listener;

    /**
     * The element travels as a Serializable argument under "element", which onCreateDialog reads
     * back.
     */
    public static AddressSelectionDialog newInstance(Element element) {
        AddressSelectionDialog dialog = new AddressSelectionDialog();
        Bundle args = new Bundle();
        args.putSerializable("element", element);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAddressSelectionDialogListener(AddressSelectionDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs arguments made by newInstance; without them, requireArguments throws.
        final Element element = (Element) requireArguments().getSerializable("element");
        final EditText input = new EditText(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setTitle(element.getDisplayName())
                .setView(input)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCanceled();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means a whitespace-only entry counts as empty and cancels
                        // instead of delivering.
                        String address = input.getText().toString().trim();
                        Fragment target = getTargetFragment();
                        if (address.isEmpty() || target == null) {
                            notifyCanceled();
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra(InputFragmentDialog.EXTRA_VALUE, address);
                        data.putExtra(InputFragmentDialog.EXTRA_KEY, element.getPathKey());
                        // Delivers with the request code given to setTargetFragment. The key is
                        // the element's path key, so the receiver knows which profile field to
                        // update.
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        if (listener != null) {
                            listener.onAddressSelectionFinished();
                        }
                    }
                })
                .create();
    }

    /**
     * Back presses and outside taps arrive here rather than at the negative button, so these
     * cancels also reach the listener.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCanceled();
    }

    private void notifyCanceled() {
        if (listener != null) {
            listener.onAddressSelectionCanceled(false);
        }
    }
}

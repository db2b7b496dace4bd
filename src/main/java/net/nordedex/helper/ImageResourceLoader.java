/*
 * Maps card-type names to drawable resources and applies them to an ImageView. Matching is
 * case-insensitive but must cover the whole string, and the Discover card also matches an accented
 * alias. The tiny path gets an id from getTinyImageResourceIdForCreditCardType, then replaces the
 * view's layout params with a fixed 20 by 20 dp size and the requested margins, converting each dp
 * value to pixels with HelperFunctions.dp2px. The full-size path sets the drawable directly and
 * does not touch the layout.
 */
package net.nordedex.helper;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatalor.core.R;

/**
 * Image resource loader. Methods for loading card type images using resource id and name.
 */
public class ImageResourceLoader {

    //default tiny image margins
    /**
     * the left margin in dp to use if none provided
     */
    public static final int TINY_IMAGE_DEFAULT_LEFT_MARGIN = 5;
    /**
     * the right margin in dp to use if none provided
     */
    public static final int TINY_IMAGE_DEFAULT_RIGHT_MARGIN = 5;
    /**
     * the bottom margin in dp to use if none provided
     */
    public static final int TINY_IMAGE_DEFAULT_BOTTOM_MARGIN = 5;
    /**
     * the top margin in dp to use if none provided
     */
    public static final int TINY_IMAGE_DEFAULT_TOP_MARGIN = 5;
    //default tiny image size:
    public static final int TINY_IMAGE_DEFAULT_WIDTH = 20; //logical density px
    /**
     * Like the width, this goes through dp2px. At density 2, 20 gives 40.5, which casts to 40 px.
     */
    public static final int TINY_IMAGE_DEFAULT_HEIGHT = 20; //logical density px

    /**
     * Applies 5 dp on every side.
     */
    public static void setTinyImageResourceIdForCreditCardType(ImageView imageView, String creditCardType) {
        //use default margins:
        setTinyImageResourceIdForCreditCardType(imageView, creditCardType, TINY_IMAGE_DEFAULT_LEFT_MARGIN,
                TINY_IMAGE_DEFAULT_TOP_MARGIN, TINY_IMAGE_DEFAULT_RIGHT_MARGIN, TINY_IMAGE_DEFAULT_BOTTOM_MARGIN);
    }

    public static void setTinyImageResourceIdForCreditCardType(ImageView imageView, String creditCardType,
                                                               int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // A null view is ignored. A null type clears the image but keeps the current layout
        // params.
        if (imageView == null) {
            return;
        }
        else if (creditCardType == null) {
            imageView.setImageDrawable(null);
        }
        else {
            // Zero means the name matched nothing, and the view then keeps its previous image and
            // params. "Cash" is recognised only by this tiny lookup.
            int resourceId = getTinyImageResourceIdForCreditCardType(creditCardType);

            if (resourceId != 0) {
                imageView.setImageResource(resourceId);
                ViewGroup.MarginLayoutParams params;

                //need to create our own param objects, matching the current layout type:
                ViewGroup.MarginLayoutParams currentParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                // Only LinearLayout params are matched here. Every other case, including null
                // current params, gets RelativeLayout params. Weight, gravity or rules on the old
                // params are not carried over to the new object.
                if (currentParams instanceof LinearLayout.LayoutParams) {
                    params = new LinearLayout.LayoutParams(
                            (int) HelperFunctions.dp2px(imageView.getContext().getResources(), TINY_IMAGE_DEFAULT_WIDTH),
                            (int) HelperFunctions.dp2px(imageView.getContext().getResources(), TINY_IMAGE_DEFAULT_HEIGHT));

                }
                else {
                    params = new RelativeLayout.LayoutParams(
                            (int)HelperFunctions.dp2px(imageView.getContext().getResources(), TINY_IMAGE_DEFAULT_WIDTH),
                            (int)HelperFunctions.dp2px(imageView.getContext().getResources(), TINY_IMAGE_DEFAULT_HEIGHT));
                }

                //now attempt to set the margins
                //margins will have been supplied in dp so need to convert to px:
                params.setMargins(
                        (int)HelperFunctions.dp2px(imageView.getContext().getResources(), leftMargin),
                        (int)HelperFunctions.dp2px(imageView.getContext().getResources(), topMargin),
                        (int)HelperFunctions.dp2px(imageView.getContext().getResources(), rightMargin),
                        (int)HelperFunctions.dp2px(imageView.getContext().getResources(), bottomMargin));

                imageView.setLayoutParams(params);
            }
        }
    }

    /**
     * Names that match nothing leave the current image unchanged. This list has no "Cash" entry,
     * unlike the tiny lookup.
     */
    public static void setImageResourceIdForCreditCardType(ImageView imageView, String creditCardType) {
        if (imageView == null) {
            return;
        }
        else if (creditCardType == null) {
            imageView.setImageDrawable(null);
        }
        else if (creditCardType.equalsIgnoreCase("American Express")) {
            imageView.setImageResource(R.drawable.creditcard_american_express);
        }
        else if (creditCardType.equalsIgnoreCase("Diners Club")) {
            imageView.setImageResource(R.drawable.creditcard_diners_club);
        }
        else if (creditCardType.equalsIgnoreCase("Discover") || creditCardType.equalsIgnoreCase("D\u00e9couvrir")) {
            imageView.setImageResource(R.drawable.creditcard_discover);
        }
        else if (creditCardType.equalsIgnoreCase("JCB")) {
            imageView.setImageResource(R.drawable.creditcard_jcb);
        }
        else if (creditCardType.equalsIgnoreCase("Maestro")) {
            imageView.setImageResource(R.drawable.creditcard_maestro);
        }
        else if (creditCardType.equalsIgnoreCase("MasterCard")) {
            imageView.setImageResource(R.drawable.creditcard_mastercard);
        }
        else if (creditCardType.equalsIgnoreCase("Visa")) {
            imageView.setImageResource(R.drawable.creditcard_visa);
        }
        else if (creditCardType.equalsIgnoreCase("Dankort")) {
            imageView.setImageResource(R.drawable.creditcard_dankort);
        }
        else if (creditCardType.equalsIgnoreCase("Visa Electron")) {
            imageView.setImageResource(R.drawable.creditcard_visaelectron);
        }
        else if (creditCardType.equalsIgnoreCase("Laser")) {
            imageView.setImageResource(R.drawable.creditcard_laser);
        }
    }

    /**
     * Returns 0 for null or unrecognised names. Android never uses 0 as a resource id, and callers
     * treat it as no match.
     */
    public static int getTinyImageResourceIdForCreditCardType(String creditCardType) {
        int resourceId = 0;
        if (creditCardType != null) {
            if (creditCardType.equalsIgnoreCase("American Express")) {
                resourceId = R.drawable.creditcard_american_express;
            }
            else if (creditCardType.equalsIgnoreCase("Cash")) {
                resourceId = R.drawable.creditcard_cash;
            }
            else if (creditCardType.equalsIgnoreCase("Diners Club")) {
                resourceId = R.drawable.creditcard_diners_club;
            }
            else if (creditCardType.equalsIgnoreCase("Discover") || creditCardType.equalsIgnoreCase("D\u00e9couvrir")) {
                resourceId = R.drawable.creditcard_discover;
            }
            else if (creditCardType.equalsIgnoreCase("JCB")) {
                resourceId = R.drawable.creditcard_jcb;
            }
            else if (creditCardType.equalsIgnoreCase("Maestro")) {
                resourceId = R.drawable.creditcard_maestro;
            }
            else if (creditCardType.equalsIgnoreCase("MasterCard")) {
                resourceId = R.drawable.creditcard_mastercard;
            }
            else if (creditCardType.equalsIgnoreCase("Visa")) {
                resourceId = R.drawable.creditcard_visa;
            }
            else if (creditCardType.equalsIgnoreCase("Dankort")) {
                resourceId = R.drawable.creditcard_dankort;
            }
            else if (creditCardType.equalsIgnoreCase("Visa Electron")) {
                resourceId = R.drawable.creditcard_visaelectron;
            }
            else if (creditCardType.equalsIgnoreCase("Laser")) {
                resourceId = R.drawable.creditcard_laser;
            }
        }
        return resourceId;
    }
}

package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 *
 * Holds information associated with coupon codes.
 *
 * If you create an instance of this class manually, it will not be stored in the user data accessor,
 * but can used to fill forms.
 *
 *
 */
public final class UserCouponCode extends UserInfoBase {

    /**
     * Unlike merchant and couponCode, this field has no access modifier, so classes in this
     * package can read or set it directly. It is null after the two-argument constructor.
     */
    String id;

    /**
     *  UserCouponCode receives merchant and couponCode as arguments and initializes the variables introduced above.
     *  The above arguments don't include the Id.
     * Use this constructor if you manually create an instance of UserCouponCode.
     */
    public UserCouponCode(String merchant, String couponCode) {
        this.merchant = merchant;
        this.couponCode = couponCode;
    }

    /** UserCouponCode receives the Id, merchant and coupon code as arguments and initializes the variables introduced above.
     *
     * Use this constructor if you manually create an UserCouponCode associated with an existing coupon code.
     * Such a UserCouponCode can be used to update or remove that coupon code.
     */

    public UserCouponCode(String id, String merchant, String couponCode) {
        this(merchant, couponCode);
        this.id = id;
    }

    /**
     * Create UserCouponCode from profile store and coupon code element
     * @param profileStore profile store, which stores data
     * @param couponCode Element which is the Coupon Code element in schema
     */

    public UserCouponCode(ProfileStore profileStore, Element couponCode) {
        // Only the CouponCode and Merchant children are read. A missing child leaves its field
        // null, and other children are ignored.
        for (Element couponCodeField : couponCode.getChildElements()) {
            String key = couponCodeField.getFormattedPathKey();
            switch(key) {
                case "Discounts.CouponCodes.CouponCode.CouponCode":
                    this.couponCode = profileStore.getData(couponCodeField.getPathKey());
                    break;
                case "Discounts.CouponCodes.CouponCode.Merchant":
                    this.merchant = profileStore.getData(couponCodeField.getPathKey());
                    break;
            }
        }

        // The index comes from the coupon element's path key. For example, 3 gives
        // "Discounts.CouponCodes.CouponCode[3].Id".
        int index = ProfileManager.extractIndex(couponCode.getPathKey());

        this.id = profileStore.getData(String.format(Locale.US, "Discounts.CouponCodes.CouponCode[%1$d].Id",index));
    }


    public String getId() {
        return this.id;
    }

    public String getMerchant() {
        return this.merchant;
    }

    public String getCouponCode() {
        return this.couponCode;
    }


    @Override
    public String toString() {
        return "UserCouponCode{" +
                "id='" + id + '\'' +
                ", merchant='" + merchant + '\'' +
                ", couponCode='" + couponCode + '\'' +
                '}';
    }

    /**
     * These fields are declared last but are assigned only in the constructors, so where they are
     * declared makes no difference.
     */
    private String merchant;
    private String couponCode;

}

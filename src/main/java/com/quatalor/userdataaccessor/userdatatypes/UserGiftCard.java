package com.quatalor.userdataaccessor.userdatatypes;

import java.util.Locale;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * A simple class representing a user's gift card.
 */

public final class UserGiftCard extends UserInfoBase {

    /**
     * id is only set by the three-argument and store-based constructors; otherwise it stays null.
     */
    private String id;
    private String merchant;
    private String giftCardNumber;

    /**
     * Construct a user's gift card object.
     *
     * @param merchant       the `merchant` field of the schema. The merchant the gift card belongs to.
     * @param giftCardNumber the `giftCardNumber` field of the schema. The gift card number.
     */
    public UserGiftCard(String merchant, String giftCardNumber) {
        this.merchant = merchant;
        this.giftCardNumber = giftCardNumber;
    }

    /**
     * Construct a user's gift card object.
     *
     * @param id             the `Id` field. This is the Id for the gift card object. It is not part
     *                       of the standard schema.
     * @param merchant       the `merchant` field of the schema. The merchant the gift card belongs to.
     * @param giftCardNumber the `giftCardNumber` field of the schema. The gift card number.
     */
    public UserGiftCard(String id, String merchant, String giftCardNumber) {
        this(merchant, giftCardNumber);
        this.id = id;
    }

    /**
     * Create a UserGiftCard from an Element extracted with the provided ProfileStore.
     *
     * @param store      The ProfileStore to pull the data from.
     * @param giftCardEl The top level element holding the gift card data.
     */
    public UserGiftCard(ProfileStore store, Element giftCardEl) {
        // Children are matched on their formatted path key, which has no collection index, but
        // read by their own path key, which does. Unmatched children are skipped, and a field with
        // no matching child stays null.
        for (Element el : giftCardEl.getChildElements()) {
            switch (el.getFormattedPathKey()) {
                case "Discounts.GiftCards.GiftCard.GiftCardNumber":
                    this.giftCardNumber = store.getData(el.getPathKey());
                    break;
                case "Discounts.GiftCards.GiftCard.Merchant":
                    this.merchant = store.getData(el.getPathKey());
                    break;
            }
        }

        // Id is read directly from the store, not from the child elements. The index of this gift
        // card is put in the brackets, so an index of 2 gives
        // "Discounts.GiftCards.GiftCard[2].Id".
        int popCollectionIndex = ProfileManager.extractIndex(giftCardEl.getPathKey());
        id = store.getData(String.format(Locale.US, "Discounts.GiftCards.GiftCard[%1$d].Id", popCollectionIndex));
    }

    /**
     * Retrieve the Id field populated by an external source. It is not part of the standard schema.
     *
     * @return the Id field for the gift card object.
     */
    public String getId() {
        return id;
    }


    /**
     * Retrieve the `merchant` field of the schema. The merchant the gift card belongs to.
     *
     * @return the `merchant` field of the schema.
     */
    public String getMerchant() {
        return merchant;
    }

    /**
     * Retrieve the `giftCardNumber` field from the object.
     *
     * @return  the `giftCardNumber` field from the object.
     */
    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    @Override
    public String toString() {
        return "UserGiftCard{" +
                "id='" + id + '\'' +
                ", merchant='" + merchant + '\'' +
                ", giftCardNumber='" + giftCardNumber + '\'' +
                '}';
    }
}

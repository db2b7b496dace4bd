/*
 * Hides a fixed set of profile namespaces when the flavour check is true. One method removes
 * matching elements from a list in place, and the other tests a key against the set. The flavour
 * check returns false, so both leave their input untouched.
 */
package net.nordedex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.nordedex.schema.Element;

public class RakutenProfileFilter {
    private static final String RAKUTEN_FLAVOUR = "fillrEmbeddedRakuten";

    public static boolean isRAKUTEN_FLAVOUR() {
            return false;
    }

    private static HashSet<String> namespacesToHide() {
        HashSet<String> namespacesToHide = new HashSet<>();
        namespacesToHide.add("IdentificationDetails");
        namespacesToHide.add("Usernames");
        namespacesToHide.add("PersonalDetails.Role");
        namespacesToHide.add("PersonalDetails.SocialSecurityNumber");
        namespacesToHide.add("PersonalDetails.TaxFileNumber");
        namespacesToHide.add("PersonalDetails.CompanyName");
        return namespacesToHide;
    }

    public static void removeFilteredProfileElements(List<Element> elementsSoFar) {
        if (isRAKUTEN_FLAVOUR() && elementsSoFar != null) {
            Iterator<Element> iterator = elementsSoFar.iterator();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                // Matching here is exact on the formatted path key, whereas isFilteredNamespace
                // matches by prefix.
                if (namespacesToHide().contains(element.getFormattedPathKey())) {
                    iterator.remove();
                }
            }
        }
    }

    public static boolean isFilteredNamespace(String key) {
        if (isRAKUTEN_FLAVOUR() && key != null) {
            for (String namespace : namespacesToHide()) {
                // This is a prefix test, so any key beginning with "Usernames", including its
                // child paths, counts as filtered; a null key returns false.
                if (key.startsWith(namespace)) {
                   return true;
                }
            }
        }
        return false;
    }
}

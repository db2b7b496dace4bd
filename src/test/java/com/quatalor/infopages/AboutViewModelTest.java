/*
 * Checks that AboutViewModel builds its page from the named asset files in the order given, with
 * "unknown.json" giving no section, so five names yield four titles. It also checks that the first
 * section's icon comes from about.json.
 */
package com.quatalor.infopages;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutViewModelTest {

    @Test
    public void theAboutPageHasItsSectionsInOrder() {
        AboutViewModel model = new AboutViewModel();
        model.getPageInfoFromAssets(RuntimeEnvironment.getApplication(),
                new String[]{"about.json", "security.json", "unknown.json", "privacy.json", "terms.json"});

        List<String> titles = new ArrayList<>();
        for (AboutSectionModel section : model.getInfoPage().getValue()) {
            titles.add(section.getTitle());
        }
        assertEquals(Arrays.asList("About Autofill", "Security", "Privacy", "Terms of Service"), titles);
        assertEquals("https://autocomplete.example/about", model.getInfoPage().getValue().get(0).getIcon());
    }
}

/*
 * Checks that a captured date typed as dd/mm/yyyy, as the field's placeholder says, is rewritten
 * for the BirthDate schema element; singletons are reset before the shared schema is fetched.
 */
package com.quatalor.browsersdk.model;

import static org.junit.Assert.assertEquals;

import net.nordedex.Singletons;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FillrCaptureValuesDataMassageTest {

    @Test
    public void capturedDateIsReadWithTheFieldsPlaceholder() throws Exception {
        Singletons.reset();
        Schema schema = Schema_.getInstance_(RuntimeEnvironment.getApplication());
        FillrMappedField field = new FillrMappedField(new JSONObject().put("placeholder", "dd/mm/yyyy"));

        // 15/03/2020 comes out as 15-03-2020, the day still first as the placeholder gives it.
        assertEquals("15-03-2020", new FillrCaptureValuesDataMassage(schema)
                .standardizeDateValue(field, schema.getElement("PersonalDetails.BirthDate"), "15/03/2020"));
    }
}

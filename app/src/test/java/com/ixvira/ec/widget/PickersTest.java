/*
 * Launches each picker activity with Host.launch, sets its wheels directly, presses dialog_sure
 * and reads the result code and intent from the Robolectric shadow. The wheels depend on each
 * other: in the city picker the province decides the cities and the cities decide the areas.
 */
package com.ixvira.ec.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvira.ec.Host;
import com.ixvira.ec.R;
import com.ixvira.ec.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 31: the city picker over assets/city.json, the date-and-slot picker and the field picker. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Sets a wheel to an index directly, with no scrolling.
     */
    private static void turn(Activity activity, int wheel, int index) {
        ((WheelView) activity.findViewById(wheel)).setCurrentItem(index);
    }

    @Test
    public void cityPickerReturnsProvinceCityAndArea() {
        CityChooseActivity city = Host.launch(CityChooseActivity.class, new Intent());
        turn(city, R.id.prov_view, 2); // 广东省
        turn(city, R.id.city_view, 1); // 深圳市
        turn(city, R.id.area_view, 1); // 南山区
        city.findViewById(R.id.dialog_sure).performClick();
        ShadowActivity shadow = shadowOf(city);
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result joins province, city and area with "-".
        assertEquals("广东省-深圳市-南山区", shadow.getResultIntent().getStringExtra(CityChooseActivity.KEY_LOCATION_RES));

        // A city named like its province is given once; moving the province restarts city and area.
        CityChooseActivity beijing = Host.launch(CityChooseActivity.class, new Intent());
        turn(beijing, R.id.prov_view, 2);
        turn(beijing, R.id.area_view, 2);
        // The area index 2 chosen under province 2 is lost once the province moves back to 0, and
        // the city and area return to their first entries.
        turn(beijing, R.id.prov_view, 0);
        beijing.findViewById(R.id.dialog_sure).performClick();
        assertEquals("北京市-东城区", shadowOf(beijing).getResultIntent().getStringExtra(CityChooseActivity.KEY_LOCATION_RES));
    }

    @Test
    public void datePickerReturnsTheChosenDayAndSlot() {
        DateChooseDialog dialog = Host.launch(DateChooseDialog.class, new Intent());
        turn(dialog, R.id.dialog_date, 2);
        // Date index 2 and time slot index 3.
        turn(dialog, R.id.dialog_time, 3);
        dialog.findViewById(R.id.dialog_sure).performClick();

        Calendar day = Calendar.getInstance();
        // Index 2 is the third entry counted from tomorrow, that is, today plus 3 days.
        day.add(Calendar.DATE, 3); // the list starts tomorrow
        String date = shadowOf(dialog).getResultIntent().getStringExtra(DateChooseDialog.KEY_CHOOSE_DATE);
        // The dialog answers with its own result code rather than RESULT_OK.
        assertEquals(393217, shadowOf(dialog).getResultCode());
        assertTrue(date, date.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "("));
        // weekName is indexed by DAY_OF_WEEK - 1, because Calendar counts Sunday as 1.
        assertTrue(date, date.endsWith(dialog.weekName[day.get(Calendar.DAY_OF_WEEK) - 1] + ")"));
        // Slot index 3 is "09:30".
        assertEquals("09:30", shadowOf(dialog).getResultIntent().getStringExtra(DateChooseDialog.KEY_CHOOSE_TIME));

        // From a Thursday: Sunday is this week's, Monday next week's, and the Monday after that the week after's.
        assertEquals("(本周日)", dialog.getDateRelationString(Calendar.THURSDAY, 2));
        // The second argument works as a list index, so the day is index + 1 days on: from a
        // Thursday, index 2 is 3 days on (Sunday), index 3 is 4 days on (Monday), and index 10 is
        // 11 days on (the Monday after next).
        assertEquals("(下周一)", dialog.getDateRelationString(Calendar.THURSDAY, 3));
        assertEquals("(再下周一)", dialog.getDateRelationString(Calendar.THURSDAY, 10));
    }

    @Test
    public void fieldPickerIgnoresConfirmWhileItsFieldsAreNotThere() {
        // No stand-in runs here, so the fields are loading and then fail to come.
        FieldChooseDialog fields = Host.launch(FieldChooseDialog.class, new Intent());
        // A confirm while the fields are still loading leaves the result at RESULT_CANCELED.
        fields.findViewById(R.id.dialog_sure).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fields).getResultCode());
        // The dialog finishes once the request fails, and a later confirm still leaves the result
        // cancelled.
        Host.waitFor("the failed request", fields::isFinishing);
        fields.findViewById(R.id.dialog_sure).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fields).getResultCode());
    }
}

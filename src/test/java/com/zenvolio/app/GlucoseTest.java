/*
 * Drives the glucose screens and models under Robolectric. setUp seeds the server data, gives the
 * signed-in user a glucose menu entry, and clears the module's static instances so state from one
 * test's application does not reach the next. Helpers stand in for a user: pick turns a fragment's
 * number wheel, type fills the latest input dialog, and action with handle replay a notification
 * button through NotificationIntentService. Tests then read results back from text views, the
 * finger_bluetooth preferences, ActiveAndroid queries, and the shadowed notification manager and
 * Bluetooth stack.
 */
package com.zenvolio.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.kyleduo.switchbutton.SwitchButton;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.bluetooth.activity.AlertKindSettingActivity;
import com.zenvolio.app.module.bluetooth.activity.AlertSettingActivity;
import com.zenvolio.app.module.bluetooth.activity.AlertTypeSettingActivity;
import com.zenvolio.app.module.bluetooth.activity.BluetoothActivity;
import com.zenvolio.app.module.bluetooth.activity.BluetoothSettingActivity;
import com.zenvolio.app.module.bluetooth.activity.SnoozeActivity;
import com.zenvolio.app.module.bluetooth.manager.Alert.AlertManager;
import com.zenvolio.app.module.bluetooth.manager.Alert.NotificationIntentService;
import com.zenvolio.app.module.bluetooth.manager.BluetoothManager;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.alert.AlertNeeded;
import com.zenvolio.app.module.bluetooth.model.alert.SnoozeParameters;
import com.zenvolio.app.module.bluetooth.model.database.AlertEntry;
import com.zenvolio.app.module.bluetooth.model.database.AlertType;
import com.zenvolio.app.module.bluetooth.model.database.BgReading;
import com.zenvolio.app.module.bluetooth.model.database.Calibration;
import com.zenvolio.app.module.bluetooth.model.database.Device;
import com.zenvolio.app.module.bluetooth.model.database.Sensor;
import com.zenvolio.app.module.bluetooth.utils.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The glucose module: its settings, alert kinds and types, snoozes, the alert engine with its
 * notifications, and the transmitter's scan, connection and readings.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        Harness.seed();
        // The menu entry is added before signIn, so the user who signs in already carries it.
        Harness.user().getAsJsonArray("roles").get(0).getAsJsonObject().getAsJsonObject("interest")
                .getAsJsonArray("menuInfo").add(Harness.json("{\"name\":\"血糖\",\"type\":\"glucose\"}"));
        Harness.signIn(Harness.user());
        // the module's singletons live as long as the process, across the tests' applications
        for (Class<?> type : new Class<?>[]{AlertManager.class, UserDefaults.class, BluetoothManager.class}) {
            // Each class must declare a static field with exactly this name; otherwise
            // getDeclaredField throws NoSuchFieldException, which setUp passes up as its declared
            // ReflectiveOperationException.
            java.lang.reflect.Field instance = type.getDeclaredField("m_instance");
            instance.setAccessible(true);
            // Null is passed as the target because the field is static.
            instance.set(null, null);
        }
        // The cached active sensor is cleared the same way, so no sensor object from an earlier
        // test stays in it.
        java.lang.reflect.Field sensor = Sensor.class.getDeclaredField("activeSensor");
        sensor.setAccessible(true);
        sensor.set(null, null);
    }

    private static View dialogView() {
        // Reads the most recently shown dialog, so callers must act on a dialog right after it
        // opens.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static DialogFragment fragment(FragmentActivity activity, String tag) {
        // Idles first because fragment transactions commit asynchronously; after the idle, a
        // fragment shown by the last click can be found, and an absent tag gives null.
        Harness.idle(50);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Turns a fragment's picker to the value, as a finger does, and confirms. */
    private static void pick(DialogFragment picker, int value) {
        NumberPicker numbers = (NumberPicker) picker.getView().findViewById(R.id.picker);
        // The previous value is kept so that the listener below receives a true old and new pair.
        int old = numbers.getValue();
        numbers.setValue(value);
        // NumberPicker.setValue does not notify the change listener, so the listener the fragment
        // registered is fetched from the shadow and called by hand.
        shadowOf(numbers).getOnValueChangeListener().onValueChange(numbers, old, value);
        picker.getView().findViewById(R.id.comfirm).performClick();
        // Idling lets work the confirm posted to the main looper run before the caller asserts.
        Harness.idle(50);
    }

    private static void type(String text) {
        ((EditText) dialogView().findViewById(R.id.dialog_input)).setText(text);
        // Sets the input field of the latest dialog and presses its right-hand button, so the
        // dialog opened by the last click must be that input dialog.
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idle(50);
    }

    private static String text(View root, int id) {
        // Casts to TextView, so an id naming another view type fails with ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void settingsShowAndSetTheUnitTheSourceAndTheMarks() {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the first read.
        BluetoothSettingActivity settings = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        // Before the unit is switched, the high mark shows in mmol/L as 9.99.
        assertEquals("9.99", text(settings, R.id.tv_high_value));
        ((Spinner) settings.findViewById(R.id.unit_spinner)).setSelection(1);
        // Idles so the spinner's selection callback, which Android posts, reaches UserDefaults.
        Harness.idle(50);
        assertTrue(UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl());
        // The same mark, now read in mg/dL, is 180.00.
        assertEquals("180.00", text(settings, R.id.tv_high_value));

        settings.findViewById(R.id.low).performClick();
        pick(fragment(settings, "NumberPickerFragment"), 65);
        // With mg/dL chosen, the picked 65 is stored unchanged as a long under lowMarkValue.
        assertEquals(65, settings.getSharedPreferences("finger_bluetooth", Context.MODE_PRIVATE).getLong("lowMarkValue", 0));
        assertEquals("65.00", text(settings, R.id.tv_low_value));
        // in mg/dL the wheel reaches the limit mark and opens at it
        settings.findViewById(R.id.limit).performClick();
        NumberPicker wheel = (NumberPicker) fragment(settings, "NumberPickerFragment").getView().findViewById(R.id.picker);
        // The wheel opens at 400, the stored limit mark, and its maximum must reach that value.
        assertEquals(400, wheel.getValue());
        assertTrue(wheel.getMaxValue() >= 400);

        // a mark set in mmol/L is kept in mg/dL
        UserDefaults.getSingleton().setBloodGlucoseUnitIsMgDl(false);
        UserDefaults.getSingleton().setTargetMarkValueInUserChosenUnit(6);
        // Setting 6 in mmol/L stores 108, the mg/dL figure, under targetMarkValue.
        assertEquals(108, settings.getSharedPreferences("finger_bluetooth", Context.MODE_PRIVATE).getLong("targetMarkValue", 0));

        ((Spinner) settings.findViewById(R.id.data_spinner)).setSelection(1);
        Harness.idle(50);
        // Choosing the second data source reveals the address field.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.address_input).getVisibility());
        settings.findViewById(R.id.alert_kind).performClick();
        // The alert_kind row opens the alert type list, not the kinds overview.
        assertEquals(AlertTypeSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertKindsCountAddEditAndDeleteTheirEntries() {
        AlertSettingActivity overview = Robolectric.buildActivity(AlertSettingActivity.class).setup().get();
        // Each of the five kinds starts with one entry, so every counter reads 1.
        for (int id : new int[]{R.id.tv_urgent_low, R.id.tv_low, R.id.tv_high, R.id.tv_loss, R.id.tv_low_power})
            assertEquals("1", text(overview, id));
        overview.findViewById(R.id.low).performClick();
        Intent open = shadowOf(overview).getNextStartedActivity();
        // The intent carries the clicked kind as a serializable extra and is reused below to build
        // that kind's screen.
        assertEquals(AlertKind.low, open.getSerializableExtra("alertKind"));

        AlertKindSettingActivity kind = Robolectric.buildActivity(AlertKindSettingActivity.class, open).setup().get();
        ListView list = (ListView) kind.findViewById(R.id.list);
        // Idles before reading the adapter so any posted loading work has run.
        Harness.idle(50);
        // A row reads start time, value in mg/dL, then type name; the default low entry starts at
        // 0:00 with 70.
        assertEquals("0:00 70 Default", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        kind.findViewById(R.id.appbar_right).performClick();
        View edit = fragment(kind, "AlertEntryEditFragment").getView();
        assertEquals("新增" + kind.getString(R.string.lowAlertTitle), text(edit, R.id.tv_title));
        edit.findViewById(R.id.alert_start).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button stands in for the user turning the clock and
        // pressing OK.
        time.updateTime(22, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Harness.idle(50);
        edit.findViewById(R.id.alert_value).performClick();
        assertEquals("警报值", text(dialogView(), R.id.dialog_title));
        // Before any input, the new entry's value shows in mmol/L as 2.8.
        assertEquals("2.8mmol/L", text(edit, R.id.tv_alert_value));
        type("4");
        // Typing 4 shows as 4.0, with one decimal.
        assertEquals("4.0mmol/L", text(edit, R.id.tv_alert_value));
        edit.findViewById(R.id.save_button).performClick();
        Harness.idle(50);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving adds the new entry, which makes two rows.
        assertEquals(2, list.getAdapter().getCount());
        // entered in mmol/L, kept in mg/dL as the readings it is compared with
        assertEquals("22:30 72 Default", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Position 1 is the entry just added, the row checked above.
        list.performItemClick(null, 1, 0);
        View update = fragment(kind, "AlertEntryEditFragment").getView();
        update.findViewById(R.id.delete_button).performClick();
        Harness.idle(50);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting it leaves the default entry alone.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void alertTypesAreAddedEditedAndDeletedWhenUnused() {
        AlertTypeSettingActivity types = Robolectric.buildActivity(AlertTypeSettingActivity.class).setup().get();
        ListView list = (ListView) types.findViewById(R.id.list);
        Harness.idle(50);
        // At first the only type is Default, in row 0.
        assertEquals("Default", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        types.findViewById(R.id.appbar_right).performClick();
        View edit = fragment(types, "AlertTypeEditFragment").getView();
        edit.findViewById(R.id.name).performClick();
        // A name with a leading space is refused with a toast, and the same name without the space
        // is accepted next.
        type(" 夜间");
        assertEquals("名称输入不规范", ShadowToast.getTextOfLatestToast());
        type("夜间");
        ((SwitchButton) edit.findViewById(R.id.vibration)).setChecked(false);
        edit.findViewById(R.id.minutes).performClick();
        // the field takes no more digits than an int holds
        type("12345678901");
        // Eleven digits are cut to the first nine: the int maximum, 2147483647, has ten digits, so
        // nine are the most that always fit.
        assertEquals("123456789分钟", text(edit, R.id.snoozeperiod));
        edit.findViewById(R.id.minutes).performClick();
        type("30");
        assertEquals("30分钟", text(edit, R.id.snoozeperiod));
        edit.findViewById(R.id.save_button).performClick();
        Harness.idle(50);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Read straight from the ActiveAndroid table by name to check what was saved rather than
        // what the screen shows.
        AlertType night = new Select().from(AlertType.class).where("name = ?", "夜间").executeSingle();
        assertFalse(night.isVibrate());
        assertEquals(30, night.getSnoozeperiod());

        // the default type is in use by the kinds' entries: it cannot be deleted; the new one can
        AlertEntry.getAllEntries(AlertKind.low);
        list.performItemClick(null, 0, 0);
        assertFalse(fragment(types, "AlertTypeEditFragment").getView().findViewById(R.id.delete_button).isEnabled());
        fragment(types, "AlertTypeEditFragment").getView().findViewById(R.id.cancel_button).performClick();
        // Row 1 is the new type, which no entry uses, so its delete button is enabled.
        list.performItemClick(null, 1, 0);
        View unused = fragment(types, "AlertTypeEditFragment").getView();
        assertTrue(unused.findViewById(R.id.delete_button).isEnabled());
        unused.findViewById(R.id.delete_button).performClick();
        Harness.idle(50);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AlertType.getAllAlertTypes().size());
    }

    @Test
    public void snoozeAKindForAPickedPeriodAndUndoIt() throws Exception {
        SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class).setup().get();
        ((SwitchButton) snooze.findViewById(R.id.enable_switch2)).setChecked(true);
        pick(fragment(snooze, "ListPickerFragment"), 5);
        SnoozeParameters low = AlertManager.getInstance().getSnoozeParameters(AlertKind.low);
        assertEquals(30, low.getSnoozePeriodInMinutes());
        assertTrue(low.getSnoozeValue().isSnoozed());
        // 30 minutes are 1800 seconds; the 10 second margin allows for time passing during the
        // test.
        assertTrue(low.getSnoozeValue().getRemainingSeconds() > 1790);
        assertTrue(text(snooze, R.id.detail2).startsWith("延后到:"));
        // The very low kind's detail stays empty because only the low kind is snoozed.
        assertEquals("", text(snooze, R.id.detail1));

        ((SwitchButton) snooze.findViewById(R.id.enable_switch2)).setChecked(false);
        // Switching it off ends the snooze at once and clears its detail.
        assertFalse(low.getSnoozeValue().isSnoozed());
        assertEquals("", text(snooze, R.id.detail2));
        // a cancelled picker turns its switch back off
        SwitchButton veryLow = (SwitchButton) snooze.findViewById(R.id.enable_switch1);
        veryLow.setChecked(true);
        fragment(snooze, "ListPickerFragment").getView().findViewById(R.id.cancel).performClick();
        assertFalse(veryLow.isChecked());
        // a type's period the list lacks opens it at its first period, which a confirm gives
        AlertType type = AlertType.getDefaultAlertType();
        type.setSnoozeperiod(7);
        // Saved before the switch is turned on, so the picker opens after the change is stored.
        type.save();
        ((SwitchButton) snooze.findViewById(R.id.enable_switch2)).setChecked(true);
        fragment(snooze, "ListPickerFragment").getView().findViewById(R.id.comfirm).performClick();
        assertEquals(5, low.getSnoozePeriodInMinutes());

        // a snooze ends by itself once its period is over
        low.snooze(5);
        java.lang.reflect.Field at = SnoozeParameters.class.getDeclaredField("snoozeTimeStamp");
        at.setAccessible(true);
        // The private timestamp is moved back six minutes through reflection, one minute past the
        // five minute snooze.
        at.set(low, new java.util.Date(System.currentTimeMillis() - 6 * 60 * 1000));
        assertFalse(low.getSnoozeValue().isSnoozed());
        // Reading the expired snooze also clears its timestamp.
        assertNull(low.getSnoozeTimeStamp());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification posted(AlertKind kind) {
        // Notifications are looked up by the id kind.getType(), giving null when that kind has
        // none posted.
        return shadowOf(notifications()).getNotification(kind.getType());
    }

    /** Runs the notification's action as the system does when it is tapped. */
    private static Intent action(Notification notification, String title) {
        // Finds the action whose title matches and returns the intent saved in its PendingIntent;
        // with no match it returns null.
        for (Notification.Action action : notification.actions) {
            if (title.equals(action.title.toString()))
                return shadowOf(action.actionIntent).getSavedIntent();
        }
        return null;
    }

    private static void handle(Intent intent) {
        // create() builds the service without delivering the intent, so the handler is called
        // directly next.
        NotificationIntentService service = Robolectric.buildIntentService(NotificationIntentService.class, intent).create().get();
        try {
            // onHandleIntent is protected in IntentService and this test sits in another package,
            // so it is reached through reflection.
            java.lang.reflect.Method onHandle = NotificationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandle.setAccessible(true);
            onHandle.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure fails the test as an IllegalStateException with its cause
            // kept. This includes an exception thrown by the handler itself, which invoke wraps.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aLowReadingPostsItsAlertWhoseSnoozeAndDismissActOnIt() throws Exception {
        // The sensor is started an hour back, before both readings.
        Sensor sensor = Sensor.startSensor(System.currentTimeMillis() - 3600_000);
        // six minutes apart: too far for a fast drop, near enough for the slope
        BgReading.create(sensor, System.currentTimeMillis() - 6 * 60_000, 100, 100);
        // The fall from 100 to 60 mg/dL is 40 over six minutes.
        BgReading.create(sensor, System.currentTimeMillis(), 60, 60);
        // True means an alert was raised for these readings.
        assertTrue(AlertManager.getInstance().checkAlerts(300));
        Notification low = posted(AlertKind.low);
        // The title is the low alert title, then the 60 mg/dL reading shown as 3.3 in mmol/L, then
        // an arrow sign.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lowAlertTitle) + " 3.3 \u21CA",
                low.extras.getString(Notification.EXTRA_TITLE));
        // The text is the 40 mg/dL fall between the two readings, shown as -2.22 mmol/L.
        assertEquals("-2.22 mmol/L", low.extras.getString(Notification.EXTRA_TEXT));
        // 60 does not reach the very low kind, so only the low one of the two is posted.
        assertNull(posted(AlertKind.verylow));
        // Handling the Snooze action posts the low notification again.
        handle(action(low, "Snooze"));
        Notification again = posted(AlertKind.low);
        // The reposted notification's own Snooze action carries the AlertNeeded under the extra
        // data, still of the low kind.
        AlertNeeded carried = (AlertNeeded) action(again, "Snooze").getSerializableExtra("data");
        assertEquals(AlertKind.low, carried.getAlertKind());

        // a snoozed kind stays quiet, and its group with it
        notifications().cancelAll();
        AlertManager.getInstance().getSnoozeParameters(AlertKind.low).snooze(30);
        // Dated a second ahead so it is the newest reading, and at 55 it is lower still.
        BgReading.create(sensor, System.currentTimeMillis() + 1000, 55, 55);
        // False means no alert went out while the kind is snoozed.
        assertFalse(AlertManager.getInstance().checkAlerts(300));
        assertNull(posted(AlertKind.low));
    }

    @Test
    public void theMissedReadingAlertWaitsForItsMinutesPutOffByEachNewerReading() {
        Sensor sensor = Sensor.startSensor(System.currentTimeMillis() - 3600_000);
        BgReading.create(sensor, System.currentTimeMillis(), 120, 120);
        // The check right after a fresh reading posts no missed-reading alert.
        AlertManager.getInstance().checkAlerts(300);
        assertNull(posted(AlertKind.missedreading));
        // idleFor moves the main looper's clock forward and runs the delayed work that falls due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(20));
        // A reading after 20 minutes; the check after it starts the wait again.
        BgReading.create(sensor, System.currentTimeMillis() + 1000, 120, 120);
        AlertManager.getInstance().checkAlerts(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(20));
        // Twenty minutes after the second reading, ten short of the entry's 30, nothing is posted
        // yet.
        assertNull(posted(AlertKind.missedreading));
        // the default entry's 30 minutes after the newest reading
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(11));
        // At 31 minutes past the second reading, 51 since the first, the alert is posted.
        Notification missed = posted(AlertKind.missedreading);
        assertNotNull(missed);
        // Dismiss, handled through the service, takes the notification away.
        handle(action(missed, "Dismiss"));
        assertNull(posted(AlertKind.missedreading));
    }

    private static AlertEntry entry(int value, boolean enabled) {
        // The type stays unsaved; the entry carries the value and this type with its enabled flag.
        AlertType type = new AlertType();
        type.setEnabled(enabled);
        AlertEntry entry = new AlertEntry();
        entry.setValue(value);
        entry.setAlertType(type);
        return entry;
    }

    private static BgReading reading(long agoMillis, double value) {
        // The sensor is null, and the same value is passed in both value positions.
        return BgReading.create(null, System.currentTimeMillis() - agoMillis, value, value);
    }

    @Test
    public void alertKindRulesDecideEachKind() {
        // Two readings four minutes apart, falling from 140 to 120.
        BgReading before = reading(240_000, 140);
        BgReading now = reading(0, 120);
        // Low alerts when the reading, 120, is under the entry's 130.
        assertTrue(AlertKind.low.alertNeeded(entry(130, true), null, now, before, null).isAlertNeeded());
        // At exactly 120 there is no alert, so the test is strictly below.
        assertFalse(AlertKind.low.alertNeeded(entry(120, true), null, now, before, null).isAlertNeeded());
        // A disabled type silences the entry.
        assertFalse(AlertKind.low.alertNeeded(entry(130, false), null, now, before, null).isAlertNeeded());
        // High alerts for 120 over 110; very high below stays quiet for 120 under 250.
        assertTrue(AlertKind.high.alertNeeded(entry(110, true), null, now, before, null).isAlertNeeded());
        assertFalse(AlertKind.veryhigh.alertNeeded(entry(250, true), null, now, before, null).isAlertNeeded());
        // a drop of 20 within 5 minutes; a rise never
        assertTrue(AlertKind.fastdrop.alertNeeded(entry(15, true), null, now, before, null).isAlertNeeded());
        // A threshold of 25 is more than the fall of 20, so there is no alert.
        assertFalse(AlertKind.fastdrop.alertNeeded(entry(25, true), null, now, before, null).isAlertNeeded());
        assertFalse(AlertKind.fastrise.alertNeeded(entry(5, true), null, now, before, null).isAlertNeeded());
        // With the earlier reading 400 seconds back, over five minutes, the same fall raises
        // nothing.
        assertFalse(AlertKind.fastdrop.alertNeeded(entry(15, true), null, now, reading(400_000, 140), null).isAlertNeeded());
        // a missed reading waits for the rest of its minutes
        AlertNeeded missed = AlertKind.missedreading.alertNeeded(entry(30, true), null, reading(10 * 60_000, 100), null, null);
        assertTrue(missed.isAlertNeeded());
        // Thirty minutes are allowed and ten have already gone, so the alert waits 20 × 60 = 1200
        // seconds.
        assertEquals(20 * 60, missed.getDelayInSeconds());
        // a calibration is needed after the entry's hours
        Calibration recent = new Calibration();
        recent.setTimeStamp(System.currentTimeMillis() - 3600_000);
        // The entry value 24 counts hours: a calibration one hour old needs no new one, while one
        // 25 hours old does.
        assertFalse(AlertKind.calibration.alertNeeded(entry(24, true), null, now, before, recent).isAlertNeeded());
        Calibration old = new Calibration();
        old.setTimeStamp(System.currentTimeMillis() - 25 * 3600_000L);
        assertTrue(AlertKind.calibration.alertNeeded(entry(24, true), null, now, before, old).isAlertNeeded());
        // Battery low stays quiet for these inputs.
        assertFalse(AlertKind.batterylow.alertNeeded(entry(20, true), null, now, before, null).isAlertNeeded());
    }

    @Test
    public void theModelsQueriesFindTheActiveSensorItsCalibrationsAndOneDevicePerAddress() {
        Sensor first = Sensor.startSensor(1000);
        // Of two started sensors, the later one is active.
        Sensor active = Sensor.startSensor(2000);
        assertEquals(active.getId(), Sensor.getActiveSensor().getId());
        for (long[] calibration : new long[][]{{3000, 1}, {4000, 1}, {5000, 0}}) {
            Calibration c = new Calibration();
            c.setSensor(active);
            c.setTimeStamp(calibration[0]);
            // Sensor confidences of 1, 1 and 0; the calibration at 5000 has none.
            c.setSensorConfidence(calibration[1]);
            c.setSlopeConfidence(1);
            c.save();
        }
        // the one of no confidence is left out
        assertEquals(4000, Calibration.lastCalibrationForActiveSensor(active).getTimeStamp());
        // The first calibration is the earliest kept one, 3000, and the inactive sensor has none.
        assertEquals(3000, Calibration.firstCalibrationForActiveSensor(active).getTimeStamp());
        assertNull(Calibration.lastCalibrationForActiveSensor(first));

        new Device("AA:BB:CC:DD:EE:01", "Bubble", null).saveModel();
        // Saving a second device with the same address replaces the first, so the name from the
        // later save is kept.
        new Device("AA:BB:CC:DD:EE:01", "Bubble 2", null).saveModel();
        List<Device> devices = Device.getDevices();
        assertEquals(1, devices.size());
        assertEquals("Bubble 2", devices.get(0).getName());
    }

    @Test
    public void theGlucoseScreenScansConnectsATransmitterAndShowsItsReadings() {
        IndexActivity index = Harness.launch().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        ((com.zenvolio.core.view.TabBottomTool) index.findViewById(R.id.rgTab)).getTab(2).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), start.getComponent().getClassName());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadowed adapter is enabled before the screen is built.
        shadowOf(adapter).setEnabled(true);
        BluetoothActivity screen = Robolectric.buildActivity(BluetoothActivity.class, start).setup().get();
        // With no reading stored, the value reads 暂无读数.
        assertEquals("暂无读数", text(screen, R.id.bg_value));
        screen.findViewById(R.id.scan).performClick();
        BluetoothDevice transmitter = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(transmitter).setName("Bubble");
        // The scan result is fed to the first callback the screen registered with the shadowed LE
        // scanner, with signal strength -60.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(transmitter, null, -60, 0L));
        Harness.idle(50);
        ListView found = (ListView) screen.findViewById(R.id.devices);
        // A found device is listed as name, two spaces, then address.
        assertEquals("Bubble  AA:BB:CC:DD:EE:02", found.getAdapter().getItem(0));
        Device stored = Device.getDevices().get(0);
        // The scan also stored the device with its getBubble value set.
        assertNotNull(stored.getBubble());

        found.performItemClick(null, 0, 0);
        // Clicking the row connected, giving the first GATT the shadow recorded for that device.
        BluetoothGatt gatt = shadowOf(transmitter).getBluetoothGatts().get(0);
        // A primary service with one notifying characteristic and its descriptor is built for the
        // shadow to report on discovery.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(data);
        // Reports the device as connected to the GATT callback.
        shadowOf(gatt).notifyConnection("AA:BB:CC:DD:EE:02");
        Harness.idle(100);
        // The connect toast names the device.
        assertEquals("已连接Bubble", ShadowToast.getTextOfLatestToast());

        // the transmitter's reading: raw 120, no calibration yet, so 120 mg/dL
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, new byte[]{120, 0});
        Harness.idle(100);
        assertEquals(120, BgReading.getLatestBgReadings(1, null, null, true, false).get(0).getCalculatedValue(), 0);
        // On screen, 120 mg/dL is shown in mmol/L as 6.7.
        assertEquals("6.7 mmol/L", text(screen, R.id.bg_value));
        screen.findViewById(R.id.settings).performClick();
        assertEquals(BluetoothSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Covers the utilities on MainActivity's context. These are Storage's typed values and its
 * single-key helpers, AppPermissions' required and denied lists, BiometricHelper's callbacks from
 * a fragment, and IndicateView's text. Storage is used both through getInstance and through its
 * static helpers. The test asserts that after clear, getData is empty.
 */
package com.talnoto.airseoul.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talnoto.airseoul.AppTest;
import com.talnoto.airseoul.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UtilsTest extends AppTest {

    @Test
    public void storageKeepsEachValueType() {
        Map<String, Object> values = new HashMap<>();
        values.put("boolean", true);
        values.put("float", 1.5F);
        values.put("int", 7);
        values.put("long", 8L);
        values.put("set", Set.of("a", "b"));
        values.put("string", "text");
        Map<String, Object> withSkipped = new HashMap<>(values);
        withSkipped.put("null", null);
        withSkipped.put("double", 2.5);

        Storage.getInstance(activity).setData(withSkipped);
        assertEquals(values, Storage.getInstance(activity).getData());
    }

    @Test
    public void storageStringsBooleansContainsRemoveAndClear() {
        // A missing boolean reads as false and a missing string as null.
        assertFalse(Storage.loadBoolean(activity, "flag"));
        Storage.saveBoolean(activity, "flag", true);
        assertTrue(Storage.loadBoolean(activity, "flag"));

        assertNull(Storage.loadString(activity, "key"));
        Storage.saveString(activity, "key", "value");
        assertEquals("value", Storage.loadString(activity, "key"));
        assertTrue(Storage.contains(activity, "key"));

        // remove deletes only the given key; the other saved key remains.
        Storage.remove(activity, "key");
        assertFalse(Storage.contains(activity, "key"));
        assertTrue(Storage.contains(activity, "flag"));

        // After clear, getData returns an empty map.
        Storage.clear(activity);
        assertTrue(Storage.getInstance(activity).getData().isEmpty());
    }

    @Test
    public void permissionsListedInUseOrderAndOnlyDeniedOnesReported() {
        AppPermissions permissions = new AppPermissions(activity);
        permissions.useCamera();
        permissions.useLocation();
        permissions.useCamera();
        // Duplicate use calls are kept; location adds coarse then fine, and the list follows call
        // order.
        assertArrayEquals(new String[]{CAMERA, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA},
                permissions.getRequiredPermissions());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Once camera is granted, both copies of it drop out of the denied list, while the
        // remaining order is kept.
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, permissions.getDeniedPermissions());
    }

    @Test
    public void biometricFromAFragmentReportsFailedAttemptsThenSuccess() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, before BiometricHelper is built from it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "biometric").commitNow();
        List<String> results = new ArrayList<>();
        BiometricHelper helper = new BiometricHelper(fragment);
        // A null subtitle is accepted.
        helper.setPromptInfo("title", null, "cancel");
        helper.authenticate(new BiometricHelper.OnResultListener() {
            @Override public void succeeded() { results.add("succeeded"); }
            @Override public void error(int errorCode, CharSequence errString) { results.add("error"); }
            @Override public void failed() { results.add("failed"); }
        });
        // Runs the posted work so the prompt session exists before the shadow answers it.
        idle();

        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // A failed attempt reports failed without ending the session, so the success that follows
        // is still delivered.
        assertEquals(List.of("failed", "succeeded"), results);
    }

    @Test
    public void indicateViewShowsItsText() {
        IndicateView view = new IndicateView(activity);
        TextView text = view.findViewById(R.id.indicate_text);
        view.setText("불러오는 중");
        assertEquals("불러오는 중", text.getText().toString());
        // The resource overload resolves R.string.confirm, the same confirm text the alert
        // dialog's button shows in the web view tests.
        view.setText(R.string.confirm);
        assertEquals("확인", text.getText().toString());
    }
}

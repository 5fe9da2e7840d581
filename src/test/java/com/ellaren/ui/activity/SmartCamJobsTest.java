/*
 * Drives the smart-camera flows under Robolectric against a fresh local backend: choosing a model,
 * the add-camera wizard for each brand, reconfiguring Wi-Fi only, and deleting a camera with a
 * reason. Helpers build the wizard, lay out list rows, store cameras in the local table, and wait
 * for the finish page by moving the main looper clock forward one second per poll. The wizard
 * tests type ids and Wi-Fi data, advance with the single shared next button, and then check what
 * reached the device classes and the records that registration published in the backend store. The
 * last tests call the Intelbras status probe and the id and QR parsing rules directly.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.Jobs;
import com.ellaren.auth.CameraBrand;
import com.ellaren.database.CameraDao;
import com.ellaren.domain.service.CameraService;
import com.ellaren.grupoft.R;
import com.ellaren.model.Camera2;
import com.ellaren.server.BackendServer;
import com.ellaren.smartcam.setup.SmartCamWifiFragment;
import com.ezviz.stream.Device;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import app.device.callback.DeviceStatusCallback;
import app.device.cloud.CameraSource;
import app.device.cloud.DeviceApi;
import app.device.cloud.DeviceInfoParser;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding a smart camera (model, wizard, reconfigure) and deleting a camera. */
@RunWith(RobolectricTestRunner.class)
public class SmartCamJobsTest {

    /**
     * One application context is shared by the screens and CameraDao, so cameras stored by listed
     * are found by the screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = Jobs.startServer();
    }

    @After
    public void stop() {
        Jobs.stop(server);
    }

    /**
     * Moves the main looper clock forward and runs every post that becomes due; with 0 it runs
     * only the posts that are already due, for example a pending toast.
     */
    static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the registration: the wizard shows its finish page 3 s after the camera is created. */
    private static void finished(ConfigureSmartCamActivity wizard) {
        // Each poll advances the clock one second, so the wizard's 3 s delay runs out within a few
        // polls while waitUntil polls.
        Jobs.waitUntil("the registration", () -> {
            pass(1);
            return wizard.findViewById(R.id.layout_finish).getVisibility() == View.VISIBLE;
        });
    }

    /** A row of a list on the screen, laid out. */
    private static View row(Activity screen, int list, int index) {
        // A second passes first, so the adapter's pending updates land before the layout.
        pass(1);
        RecyclerView rows = screen.findViewById(list);
        // The list must be measured and laid out before it creates any child views; with a height
        // of 2000 px, the index counts only the rows that fit, and indexes up to 6 are used below.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return rows.getChildAt(index);
    }

    private ConfigureSmartCamActivity wizard(Intent intent) {
        // setClass points whatever intent is passed at the wizard, so callers only set extras.
        return Robolectric.buildActivity(ConfigureSmartCamActivity.class, intent.setClass(context, ConfigureSmartCamActivity.class))
                .setup().get();
    }

    /** A camera of the user's list, stored as the list stores it. */
    private Camera2 listed(int id, String factory, String streamName) {
        // The camera gets a remote id, a title of "Câmera " plus the id, a factory and a stream
        // name, and is saved with CameraDao so the delete and reconfigure screens find it locally.
        Camera2 camera = new Camera2();
        camera.setRemoteId(id);
        camera.setTitle("Câmera " + id);
        camera.setFactory(factory);
        camera.setStreamName(streamName);
        CameraDao.addCamera(context, camera);
        return camera;
    }

    private DeleteCameraReasonActivity deleteScreen(Camera2 camera) {
        // The camera is passed serialized under "camera_device".
        return Robolectric.buildActivity(DeleteCameraReasonActivity.class,
                new Intent(context, DeleteCameraReasonActivity.class).putExtra("camera_device", camera)).setup().get();
    }

    private void assertDeleted(DeleteCameraReasonActivity screen, int id) {
        Jobs.waitUntil("the camera deleted", screen::isFinishing);
        // The screen finishes with RESULT_OK; after that, no store camera keeps the id, and no
        // local row has it as server_id.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        for (JsonNode camera : server.store().get("cameras")) assertTrue(camera.path("id").asInt() != id);
        assertTrue(CameraDao.getCameras(context, new String[]{"server_id"}, new Object[]{id}).isEmpty());
        pass(2);   // the delete button's lock is released
    }

    @Test
    public void pickingAModelOpensTheWizardForItsBrand() {
        SelectModelSmartCamActivity screen = Robolectric.buildActivity(SelectModelSmartCamActivity.class).setup().get();
        // Row 1 is the Mibo model, yet it opens the wizard with CameraBrand.INTELBRAS, while row 0
        // opens it with ZOWEE.
        View mibo = row(screen, R.id.recycler_models, 1);
        assertEquals(screen.getString(R.string.model_mibo), ((TextView) mibo.findViewById(R.id.name_camera)).getText().toString());
        mibo.performClick();
        assertEquals(CameraBrand.INTELBRAS, shadowOf(screen).getNextStartedActivity().getSerializableExtra("camera_enum"));

        row(screen, R.id.recycler_models, 0).performClick();
        Intent wizard = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfigureSmartCamActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(CameraBrand.ZOWEE, wizard.getSerializableExtra("camera_enum"));
    }

    @Test
    public void intelbrasWizardProbesTheCameraHandsItTheNetworkAndAddsItInTheCloud() throws InterruptedException {
        Jobs.signIn();
        ConfigureSmartCamActivity wizard = wizard(new Intent().putExtra("camera_enum", CameraBrand.INTELBRAS));
        ViewPager pages = wizard.findViewById(R.id.parallax_view_pager);
        Button next = wizard.findViewById(R.id.btn_click_default);
        // Two clicks move past the introduction pages to the id step, which is page 2.
        next.performClick();
        next.performClick();
        ((EditText) wizard.findViewById(R.id.edittext_key_access)).setText("KLMNOP");
        EditText id = wizard.findViewById(R.id.edittext_deviceid);
        // The eight-character serial "G4445556" is rejected with a toast, while the nine-character
        // "G44455566" is accepted.
        id.setText("G4445556");
        next.performClick();
        // Running the due posts makes the toast visible to ShadowToast.
        pass(0);
        assertEquals(wizard.getString(R.string.easycam_uid_invalid), ShadowToast.getTextOfLatestToast());
        id.setText("G44455566");
        next.performClick();
        Jobs.waitUntil("the Wi-Fi step", () -> pages.getCurrentItem() == 3);   // the cloud knows it as offline, added by nobody

        ((EditText) wizard.findViewById(R.id.edt_ssid)).setText("Casa Ana");
        ((EditText) wizard.findViewById(R.id.edt_wifi_password)).setText("wifi1234");
        next.performClick();
        // The device object records the SSID and password that the wizard handed to that serial.
        assertArrayEquals(new String[]{"Casa Ana", "wifi1234"}, Device.of("G44455566").network());
        // This sleeps in real time instead of advancing the looper clock, which makes the test
        // last at least 31 s.
        Thread.sleep(31000);   // the wizard waits out the camera's restart
        Jobs.waitUntil("the naming step", () -> pages.getCurrentItem() == 4);

        ((EditText) wizard.findViewById(R.id.edittext_device_title)).setText("Garagem 2");
        next.performClick();
        finished(wizard);
        // Index 1 is used because index 0 holds the seeded device; the new record combines the
        // typed serial, the typed validate code and the signed-in user's access token.
        JsonNode added = server.store().get("ezvizDevices").get(1);
        assertEquals("G44455566 KLMNOP tk-ana", added.path("deviceSerial").asText() + " " + added.path("validateCode").asText() + " " + added.path("accessToken").asText());
        JsonNode published = server.store().get("cameras").get(server.store().get("cameras").size() - 1);
        // The stream name takes the form Intelbras_<serial>_<code>_iC3_, the same form that
        // DeviceInfoParser reads in cameraIdRules.
        assertEquals("Intelbras_G44455566_KLMNOP_iC3_ Garagem 2", published.path("stream_name").asText() + " " + published.path("title").asText());
    }

    /** The Zowee wizard at the step where the camera id is typed. */
    private ConfigureSmartCamActivity zoweeWizard() {
        ConfigureSmartCamActivity wizard = wizard(new Intent().putExtra("camera_enum", CameraBrand.ZOWEE));
        Button next = wizard.findViewById(R.id.btn_click_default);
        next.performClick();
        next.performClick();
        // This confirms that two clicks leave the Zowee wizard on page 2, the id step.
        assertEquals(2, ((ViewPager) wizard.findViewById(R.id.parallax_view_pager)).getCurrentItem());
        return wizard;
    }

    /** Takes the Zowee wizard from the camera id, over the Wi-Fi step, to the camera registered with the title: as published. */
    private JsonNode register(ConfigureSmartCamActivity wizard, String id, String title) {
        ViewPager pages = wizard.findViewById(R.id.parallax_view_pager);
        Button next = wizard.findViewById(R.id.btn_click_default);
        ((EditText) wizard.findViewById(R.id.edittext_deviceid)).setText(id);
        // Clicking here sends the typed id to the portal check; the test then waits for the Wi-Fi
        // page, index 3.
        next.performClick();
        Jobs.waitUntil("the Wi-Fi step", () -> pages.getCurrentItem() == 3);
        ((EditText) wizard.findViewById(R.id.edt_ssid)).setText("Casa Ana");
        ((EditText) wizard.findViewById(R.id.edt_wifi_password)).setText("wifi1234");
        next.performClick();
        // The next button stays hidden while the wizard waits, and the wizard's device already
        // holds the uppercased id as its stream name, for example "zw1234567890abcdefgh" becoming
        // "ZW1234567890ABCDEFGH".
        assertEquals(View.GONE, next.getVisibility());   // waiting for the camera on the network
        assertEquals(id.toUpperCase(), wizard.getDevice().getStreamName());
        assertEquals("Casa Ana", wizard.getDevice().getWifiSsid());
        Jobs.waitUntil("the camera on the network", () -> pages.getCurrentItem() == 4);

        ((EditText) wizard.findViewById(R.id.edittext_device_title)).setText(title);
        next.performClick();
        finished(wizard);
        // The camera published last is taken as the new one, so each registration must append to
        // the store's cameras array.
        JsonNode published = server.store().get("cameras").get(server.store().get("cameras").size() - 1);
        assertEquals(id.toUpperCase() + " " + title, published.path("stream_name").asText() + " " + published.path("title").asText());
        return published;
    }

    @Test
    public void wizardChecksTheCameraIdHandsTheNetworkToTheCameraAndRegistersIt() {
        Jobs.signIn();
        // This seeds a camera owned by user 2 whose stream name equals the uppercased form of the
        // lowercase id typed below, so the portal check finds it and refuses it.
        server.store().withArray("cameras").addObject().put("id", 16).put("stream_name", "ZW0000000000000REG16").put("UserId", 2);
        ConfigureSmartCamActivity wizard = zoweeWizard();
        ViewPager pages = wizard.findViewById(R.id.parallax_view_pager);
        Button next = wizard.findViewById(R.id.btn_click_default);

        EditText id = wizard.findViewById(R.id.edittext_deviceid);
        // An id that is too short and has a hyphen is rejected through the error on the
        // TextInputLayout, not through a toast as in the Intelbras wizard.
        id.setText("ZW-1234");
        next.performClick();
        pass(0);
        assertEquals(wizard.getString(R.string.easycam_uid_invalid),
                ((TextInputLayout) wizard.findViewById(R.id.textinput_deviceid)).getError().toString());
        id.setText("zw0000000000000reg16");
        next.performClick();
        String taken = wizard.getString(R.string.registered_camera, "bruno@exemplo.com.br");
        // The refusal toast names the owner through the registered_camera format, and the wizard
        // stays on page 2.
        Jobs.waitUntil("the camera found on the portal", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, pages.getCurrentItem());

        JsonNode published = register(wizard, "zw1234567890abcdefgh", "Sala");
        // Stored with the password the server gave, which the camera took in place of its factory one.
        assertEquals(published.path("p2p_pass").asText(), CameraDao.getCameraById(context, published.path("id").asInt()).getDevicePassword());
        // On the finish page, the next button opens the player for the camera that was just
        // registered.
        next.performClick();
        Intent open = shadowOf(wizard).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), open.getComponent().getClassName());
        PlayerEasyCamActivity player = Robolectric.buildActivity(PlayerEasyCamActivity.class, open).setup().get();
        Jobs.waitUntil("the camera's stream", () -> player.findViewById(R.id.tutkPlayer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wizardRegistersASecondCameraAfterAFirst() {
        Jobs.signIn();
        // The second registration runs in a new wizard after the first, and its camera must be the
        // last one published.
        register(zoweeWizard(), "zw2222222222200000a1", "Cozinha");
        register(zoweeWizard(), "zw2222222222200000b2", "Quarto");
    }

    @Test
    public void reconfigureShowsOnlyTheWifiStep() {
        Jobs.signIn();
        // With only_configure and an existing camera, the adapter holds a single Wi-Fi page, and
        // the button reads "finish".
        ConfigureSmartCamActivity wizard = wizard(new Intent().putExtra("only_configure", true)
                .putExtra("easyCamDevice", listed(11, "ZOWEE", "ZWE-000111-ABCDE")));
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) wizard.findViewById(R.id.parallax_view_pager)).getAdapter();
        assertEquals(1, pages.getCount());
        assertTrue(pages.getPage(0) instanceof SmartCamWifiFragment);
        assertEquals(wizard.getString(R.string.easycam_finish), ((Button) wizard.findViewById(R.id.btn_click_default)).getText().toString());
    }

    @Test
    public void deleteWithADescribedTechnicalProblem() {
        Jobs.signIn();
        DeleteCameraReasonActivity screen = deleteScreen(listed(11, "ZOWEE", "ZWE-000111-ABCDE"));
        // Clicking row 0 and then row 6 leaves row 6 selected; it is stored below as reasonId 7
        // and needs a description.
        row(screen, R.id.recycler_list, 0).findViewById(R.id.radioButton).performClick();   // a technical problem
        row(screen, R.id.recycler_list, 6).findViewById(R.id.radioButton).performClick();   // another one, to describe
        pass(1);
        EditText description = screen.findViewById(R.id.txt_description);
        // With the description empty, OK sets the empty_edit_text error and deletes nothing.
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(screen.getString(R.string.empty_edit_text), description.getError().toString());

        description.setText("Sem imagem à noite");
        pass(1);
        screen.findViewById(R.id.btn_ok).performClick();
        assertDeleted(screen, 11);
        JsonNode deletion = server.store().get("cameraDeletions").get(0);
        assertEquals(7, deletion.get("reasonId").asInt());
        assertEquals("Sem imagem à noite", deletion.get("description").asText());
    }

    @Test
    public void theSeededIntelbrasCameraLeavesTheEzvizCloudFirst() {
        Jobs.signIn();
        // The seeded Ezviz device is at index 0.
        assertEquals("F22233344", server.store().get("ezvizDevices").get(0).path("deviceSerial").asText());
        // The local row reuses the stream name of store camera 1, so it matches the seeded
        // Intelbras camera with id 12.
        DeleteCameraReasonActivity screen = deleteScreen(listed(12, "INTELBRAS", server.store().get("cameras").get(1).path("stream_name").asText()));
        row(screen, R.id.recycler_list, 1).findViewById(R.id.radioButton).performClick();
        screen.findViewById(R.id.btn_ok).performClick();
        assertDeleted(screen, 12);
        // Deleting that camera also removes its Ezviz record, which leaves the list empty.
        assertEquals(0, server.store().get("ezvizDevices").size());
    }

    /** The state of an Intelbras camera as the SDK's probe reports it, by the callback it calls. */
    private static String probed(String serial) {
        // The state is kept in a one-element array so the lambda can write it.
        String[] state = new String[1];
        // The proxy implements every callback method by recording that method's name, so no
        // callback leaves null; the value is read right after the call, so the callback must
        // arrive before checkDeviceStatus returns.
        DeviceApi.checkDeviceStatus(serial, (DeviceStatusCallback) Proxy.newProxyInstance(DeviceStatusCallback.class.getClassLoader(),
                new Class<?>[]{DeviceStatusCallback.class}, (proxy, method, args) -> state[0] = method.getName()));
        return state[0];
    }

    @Test
    public void intelbrasProbeTellsOnlineAndWhoAddedTheCamera() {
        Jobs.signIn();
        // Two devices are seeded under two different access tokens.
        server.store().withArray("ezvizDevices").addObject().put("accessToken", "tk-bruno").put("deviceSerial", "H12312312");
        server.store().withArray("ezvizDevices").addObject().put("accessToken", "tk-ana").put("deviceSerial", "H78978978");
        assertEquals("onOfflineUnbound", probed("H45645645"));   // new, to be set up
        assertEquals("onOfflineUnbound", probed("H78978978"));   // this account's, off its network
        assertEquals("onOffline", probed("H12312312"));          // another account's
        // configWifi brings the serial online, after which an unseen camera reports onNotAdded
        // instead of onOfflineUnbound.
        Device.configWifi("H45645645", "Casa Ana", "wifi1234");
        assertEquals("onNotAdded", probed("H45645645"));
        Device.configWifi("H78978978", "Casa Ana", "wifi1234");
        assertNull(probed("H78978978"));                          // online and this account's: nothing to set up
    }

    @Test
    public void cameraIdRules() {
        // The accepted id has 20 letters and digits; ids with no digit, with 19 characters, or
        // ending in a hyphen are rejected.
        assertTrue(CameraService.isValidCameraUid("ZW1234567890ABCDEFGH"));
        assertFalse(CameraService.isValidCameraUid("ZWABCDEFGHIJKLMNOPQR"));   // no digit
        assertFalse(CameraService.isValidCameraUid("ZW1234567890ABCDEFG"));    // 19 characters
        assertFalse(CameraService.isValidCameraUid("ZW1234567890ABCDEFG-"));

        // The underscore form is split into its serial and its validate code.
        CameraSource typed = DeviceInfoParser.parse("Intelbras_E23456789_ABCDEF_iC3_");   // as the id step builds it
        assertEquals("E23456789", typed.getSerial());
        assertEquals("ABCDEF", typed.getValidateCode());
        // The QR form, which separates the fields with CRLF, yields the same serial.
        assertEquals("E23456789", DeviceInfoParser.parse("Intelbras\r\nE23456789\r\nABCDEF\r\niC3").getSerial());   // a QR code
        // An eight-character serial or a missing model part makes parse return null.
        assertNull(DeviceInfoParser.parse("Intelbras_E2345678_ABCDEF_iC3"));
        assertNull(DeviceInfoParser.parse("Intelbras_E23456789_ABCDEF"));
    }
}

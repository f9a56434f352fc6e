/*
 * Checks DoorActivity's two modes, chosen by the reqType extra: 0 asks for the door list with a
 * type-6 packet and 2 asks for the centre list with type 7. Replies are built with the app's own
 * UDPProtocol through server(), the grid is read back with items(), and a tap sends a type-4 call
 * packet. items is package-visible, and DeviceListTest reads its own grid with it.
 */
package com.ralraren;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.brirolor.intercom.net.UDPProtocol;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.server.Phone;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.ralraren.ui.DoorActivity;
import com.ralraren.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The door and centre lists, and calling one. */
@RunWith(RobolectricTestRunner.class)
public class DoorListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.start();
        SharedPreferencesUtil.setImei_Indoor(app, "800001");
    }

    @Test
    public void theDoorListIsShownAndATapCallsTheDoor() {
        DoorActivity screen = open(0);
        byte[] request = Phone.lastSent(6);
        assertEquals(0, Phone.intAt(request, 12));
        assertEquals(Phone.IMEI, Phone.stringAt(request, 20, 32));
        // The request carries 0 at offset 12, then the IMEI at 20 and the indoor IMEI at 56, each
        // as a 32-byte string.
        assertEquals("800001", Phone.stringAt(request, 56, 32));

        UDPProtocol reply = server();
        reply.D_getDoorList(1, 1, "800001", Phone.IMEI, 2, doors("一号门口机", "二号门口机"));
        Phone.reply(reply.getData());
        GridView grid = screen.findViewById(R.id.layout_gridview);
        assertEquals(Arrays.asList("一号门口机", "二号门口机"), items(grid));
        reply = server();
        // A later empty list does not clear what is shown: the tap below still reaches the second
        // door.
        reply.D_getDoorList(1, 1, "800001", Phone.IMEI, 2, doors()); // a later, empty list
        Phone.reply(reply.getData());

        grid.performItemClick(null, 1, 1);
        byte[] call = Phone.lastSent(4);
        // A call to a door holds 1 at offset 12 and 0 at 16. The callee's name sits at 132 (32
        // bytes) and its IP at 164 (16 bytes).
        assertEquals(1, Phone.intAt(call, 12));
        assertEquals(0, Phone.intAt(call, 16));
        assertEquals("二号门口机", Phone.stringAt(call, 132, 32));
        assertEquals("127.0.0.2", Phone.stringAt(call, 164, 16));
    }

    @Test
    public void theCentreListIsShownAndATapCallsTheCentre() {
        DoorActivity screen = open(2);
        assertEquals(0, Phone.intAt(Phone.lastSent(7), 12));
        UDPProtocol reply = server();
        reply.D_getCenterList(1, 1, "800001", Phone.IMEI, 2, doors("物业管理中心"));
        Phone.reply(reply.getData());
        GridView grid = screen.findViewById(R.id.layout_gridview);
        assertEquals(Arrays.asList("物业管理中心"), items(grid));

        grid.performItemClick(null, 0, 0);
        byte[] call = Phone.lastSent(4);
        assertEquals(1, Phone.intAt(call, 12));
        // Offset 16 holds 1 for a centre, where a door call has 0.
        assertEquals(1, Phone.intAt(call, 16));
        assertEquals("物业管理中心", Phone.stringAt(call, 132, 32));
    }

    @Test
    public void withoutABoundUnitNothingIsAsked() {
        // With no indoor IMEI stored, the screen only shows the scan prompt and sends no list
        // request.
        SharedPreferencesUtil.setImei_Indoor(app, null);
        open(0);
        assertEquals(app.getString(R.string.please_scan_qrcode), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Phone.sent(6).size());
    }

    private DoorActivity open(int reqType) {
        return Robolectric.buildActivity(DoorActivity.class,
                new Intent(app, DoorActivity.class).putExtra("reqType", reqType)).setup().get();
    }

    private static UDPProtocol server() {
        return new UDPProtocol(SocketServerManager.get().getUDPSocketManager().getCFGUtils());
    }

    static List<Door> doors(String... names) {
        Door[] doors = new Door[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each door gets only a name and the same loopback IP. Arrays.asList returns a
            // fixed-size list backed by the array.
            doors[i] = new Door();
            doors[i].setName(names[i]);
            doors[i].setIp("127.0.0.2");
        }
        return Arrays.asList(doors);
    }

    static List<String> items(GridView grid) {
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // getView with a null convertView builds a fresh item each time, and the name is the
            // item's first child.
            LinearLayout item = (LinearLayout) grid.getAdapter().getView(i, null, grid);
            names[i] = ((TextView) item.getChildAt(0)).getText().toString();
        }
        return Arrays.asList(names);
    }
}

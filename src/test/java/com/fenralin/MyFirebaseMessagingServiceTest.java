/*
 * Tests the app's Firebase messaging service with RemoteMessage objects built in the test, not
 * delivered by Firebase. One test posts three notices of different shapes and checks that each
 * notification opens CompanyInfo with its own title and text. The other checks how onNewToken
 * keeps and stores tokens. setUp signs in a number through TestPortal before the service is
 * created.
 */
package com.fenralin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import app.dashboard.PrefStore;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestPortal.fresh();
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void eachNoticeOpensCompanyInfoWithItsOwnSubjectAndText() {
        Bundle notice = new Bundle();
        // One Bundle is reused for the first two messages. The first has no click action. The
        // second adds COMPANYINFO1 and a new title but keeps the first body. The third carries
        // title and body only as data fields.
        notice.putString("gcm.notification.e", "1");
        notice.putString("gcm.notification.title", "Holiday notice");
        notice.putString("gcm.notification.body", "Offices stay closed on Friday");
        service.onMessageReceived(new RemoteMessage(notice));
        notice.putString("gcm.notification.click_action", "COMPANYINFO1");
        notice.putString("gcm.notification.title", "Rate change");
        service.onMessageReceived(new RemoteMessage(notice));
        service.onMessageReceived(new RemoteMessage.Builder("to")
                .setData(Collections.singletonMap("title", "Margin revision")).addData("body", "New margins from Monday").build());

        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(3, posted.size());
        for (Notification shown : posted) {
            // getSavedIntent returns the intent inside each notification's PendingIntent.
            // Resolving it checks that every message shape reaches CompanyInfo.
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(CompanyInfo.class.getName(), tap.resolveActivity(service.getPackageManager()).getClassName());
            CompanyInfo screen = Robolectric.buildActivity(CompanyInfo.class, tap).setup().get();
            assertEquals(shown.extras.getString(Notification.EXTRA_TITLE), ((TextView) screen.findViewById(R.id.tvSubject)).getText().toString());
            assertEquals(shown.extras.getString(Notification.EXTRA_TEXT), ((TextView) screen.findViewById(R.id.tvNotice)).getText().toString());
        }
    }

    @Test
    public void newTokenIsKeptAndStoredWhenItLooksValid() {
        PrefStore prefs = new PrefStore(service);
        // The static field takes every token, but preferences receive only a token the service
        // accepts, so abc leaves the stored token empty.
        service.onNewToken("abc");
        assertEquals("abc", MyFirebaseMessagingService.token);
        assertEquals("", prefs.getFbToken());
        service.onNewToken("fcm-token-0042");
        assertEquals("fcm-token-0042", MyFirebaseMessagingService.token);
        assertEquals("fcm-token-0042", prefs.getFbToken());
    }
}

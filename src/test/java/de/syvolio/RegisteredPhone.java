package de.syvolio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.StartActivity;
import de.cytelin.secom.basics.services.ServerConnectionJob;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import standin.phone.Phone;

/**
 * Shared test setup: a phone whose install is registered (as a finished registration leaves it),
 * started from the launcher. Robolectric keeps the app's static state from test to test, where a
 * phone would start a new process: it is cleared before and after each test.
 */
public abstract class RegisteredPhone {

    static final String OWN_NUMBER = "+491701234567";

    @After
    public void endProcess() {
        freshProcess();
    }

    static void freshProcess() {
        // The last test's background work ends first: it would reopen the database it used.
        Phone.awaitBackgroundTasks();
        for (int i = 0; i < 100 && Phone.coreAnswering(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ReflectionHelpers.setStaticField(MainActivityClass.class, "database", null);
        ReflectionHelpers.setStaticField(MainActivityClass.class, "connectionService", null);
        ReflectionHelpers.<AtomicBoolean>getStaticField(MainActivityClass.class, "dbLibsLoading").set(false);
        ReflectionHelpers.setStaticField(ServerConnectionJob.class, "service", null);
        ReflectionHelpers.setStaticField(ServerConnectionService.class, "isInit", false);
        ReflectionHelpers.setStaticField(SeComApplication.class, "appInstance", null);
        ReflectionHelpers.setStaticField(AndroidApplication.class, "prefs", null);
        ReflectionHelpers.setStaticField(SeComPrefs.class, "prefs", null);
        ReflectionHelpers.setStaticField(StartActivity.class, "lastSyncTime", 0L);
        ReflectionHelpers.callStaticMethod(standin.core.Core.class, "reset");
    }

    /** The registered install before its start, after the given steps (contacts, server users). */
    static Phone registered(String... steps) {
        freshProcess();
        Phone phone = new Phone(System.out);
        phone.step("account " + OWN_NUMBER);
        for (String step : steps) phone.step(step);
        return phone;
    }

    /** Starts the app, allows its first permission request and waits until its connection is up. */
    static Phone launch(Phone phone) {
        phone.launch();
        phone.answerPermissions(true);
        phone.waitSeconds(2);
        return phone;
    }

    static Phone start(String... stepsBeforeLaunch) {
        return launch(registered(stepsBeforeLaunch));
    }

    /** The names in the chat list, top to bottom. */
    static List<String> chatNames(Phone phone) {
        ListView list = phone.top().findViewById(R.id.activity_start_listview_userlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.user_list_layout_text_name);
            if (name != null) names.add(((TextView) name).getText().toString());
        }
        return names;
    }
}

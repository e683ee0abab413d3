package com.bravatro.zoulukanshijie;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.user.Login;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newUserIsRegisteredAndReachesHome() {
        launch();
        waitUntil("Login with a registered user",
                () -> top() instanceof Login && !App.user().getAccessKey().isEmpty());
        assertNotNull(server.user(App.user().getAccessKey()));

        top().findView(R.id.close).performClick();
        waitUntil("Home", () -> top() instanceof Home);
        List<String> texts = texts(controller.get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("走路", "任务", "健康", "我的")));
    }
}

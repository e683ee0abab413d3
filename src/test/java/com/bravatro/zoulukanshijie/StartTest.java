package com.bravatro.zoulukanshijie;

import com.bravatro.zoulukanshijie.application.App;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newUserIsRegisteredAndReachesHome() {
        home();
        assertNotNull(server.user(App.user().getAccessKey()));
        List<String> texts = texts(controller.get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("走路", "任务", "健康", "我的")));
    }
}

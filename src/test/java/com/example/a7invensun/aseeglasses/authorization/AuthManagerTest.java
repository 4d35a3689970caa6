package com.example.a7invensun.aseeglasses.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.a7invensun.aseeglasses.AppProcess;
import com.example.a7invensun.aseeglasses.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SN activation as the project screen's pop-up drives it: setSn, then active(); the licence
 * server (its stand-in) refuses, and the app must stay unactivated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AuthManagerTest {

    @After
    public void endProcess() {
        AppProcess.end();
    }


    @Test
    public void refusedSnIsHandedBackAndKeptUnactivated() throws Exception {
        AuthManager auth = AuthManager.getInstance(RuntimeEnvironment.getApplication());
        // A fresh install: not activated, 704 (the pop-up shows no hint).
        assertEquals(704, auth.checkState().getCode());
        assertFalse(auth.checkState().isSuccess());

        auth.setSn("AB12CD34");
        final AuthResult[] answer = new AuthResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        auth.active("AB12CD34", new AuthManager.ActiveCallback() {
            @Override
            public void onResult(AuthResult authResult) {
                answer[0] = authResult;
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(answer[0].isSuccess());
        assertEquals(614, answer[0].getCode());
        assertEquals("AB12CD34", answer[0].getData());

        // After a restart the pop-up shows the refusal with the SN again.
        AppProcess.end();
        AuthResult state = AuthManager.getInstance(RuntimeEnvironment.getApplication()).checkState();
        assertFalse(state.isSuccess());
        assertEquals(614, state.getCode());
        assertEquals("AB12CD34", state.getData());
    }
}

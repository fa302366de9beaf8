package com.braroria.jcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.braroria.jcz.activity.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() {
        app = Phone.setUp();
    }

    @Test
    public void theLauncherIsTheLoginScreenWithItsFieldsAndButton() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), main.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertTrue(login.findViewById(R.id.edtPoliceName) instanceof EditText);
        assertTrue(login.findViewById(R.id.edtPwd) instanceof EditText);
        assertEquals("登录", ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
    }
}

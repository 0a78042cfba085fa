package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melvovan.Contact2.Common.ComData;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void splashAsksEndTimeAndOpensLogin() throws Exception {
		ComData.ServerEndTime = 0;
		LoginActivity login = openLogin();
		assertNotNull(login.findViewById(R.id.login_activity_btnok));
		assertEquals(17, ComData.ServerEndTime);
	}
}

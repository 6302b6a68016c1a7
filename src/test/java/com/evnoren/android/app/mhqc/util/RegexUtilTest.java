/*
 * JUnit checks that pin down, by example, which strings RegexUtil's three validators must accept
 * and which they must reject.
 */
package com.evnoren.android.app.mhqc.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 手机号、6到10位数字或字母的密码、邮箱 */
public class RegexUtilTest {

	@Test
	public void phone() {
		assertTrue(RegexUtil.isPhoneNumber("13800000001"));
		assertFalse(RegexUtil.isPhoneNumber("1380000000"));
		assertFalse(RegexUtil.isPhoneNumber("23800000001"));
	}

	@Test
	public void password() {
		assertTrue(RegexUtil.isPassword("abc123"));
		assertTrue(RegexUtil.isPassword("Abc1234567"));
		// Five characters (abc12) and eleven (abc1234567x) fail while six and ten pass, which
		// fixes both length bounds; abc_123 shows that an underscore is refused.
		assertFalse(RegexUtil.isPassword("abc12"));
		assertFalse(RegexUtil.isPassword("abc1234567x"));
		assertFalse(RegexUtil.isPassword("abc_123"));
	}

	@Test
	public void email() {
		assertTrue(RegexUtil.isEmail("li.ming@school.edu.cn"));
		assertFalse(RegexUtil.isEmail("li.ming@school"));
		assertFalse(RegexUtil.isEmail("school.edu.cn"));
	}
}

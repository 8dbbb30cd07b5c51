/*
 * Unit checks of two rules behind the screens: how DataUtils.getMainTab turns a comma-separated
 * module string into tabs, and the messages IDCardValidate.validate_effective gives, where a valid
 * number comes back unchanged.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import static org.junit.Assert.assertEquals;

import com.callerix.colorcloud_zj.upgrade.bean.MainTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the tabs and the registration form. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void moduleCodesGiveTabsInTheirOrderAndSkipUnknownOnes() {
		StringBuilder titles = new StringBuilder();
		// "2, 4,9,2": the space is tolerated and 9 gives no tab, while the repeated 2 gives a
		// second tab, so order and duplicates are kept.
		for (MainTab tab : new DataUtils().getMainTab("2, 4,9,2")) {
			titles.append(tab.getTitleName()).append(' ');
		}
		assertEquals("书城 书架 书城 ", titles.toString());
	}

	@Test
	public void idCardNumbers() {
		// A lower-case x check character and the 15-digit form both count as valid.
		for (String valid : new String[] {"11010519491231002X", "11010519491231002x", "110105491231002"}) {
			assertEquals(valid, IDCardValidate.validate_effective(valid));
		}
		assertEquals("身份证号码长度应该为15位或18位。", IDCardValidate.validate_effective("1101051949123100"));
		// 19490230 is not a real date; the next case has a birth year of 2999, out of range.
		assertEquals("身份证生日无效。", IDCardValidate.validate_effective("110105194902300021"));
		assertEquals("身份证生日不在有效范围。", IDCardValidate.validate_effective("110105299901010021"));
		assertEquals("身份证地区编码错误。", IDCardValidate.validate_effective("99010519491231002X"));
	}
}

/*
 * Manages a student's delivery addresses through the list, the add/edit page and the three-step
 * province, city and area pickers. It checks both the screens and the addresses rows on the
 * server. open keeps activity controllers so the test can pause and resume the list and edit
 * pages; that is how those pages come to show the results of child pages and server writes.
 * Validation is checked in order, missing fields first and then phone format, and no row is added
 * until both pass.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.AddressActivity;
import com.evnoren.android.app.mhqc.Activity.AddressAddUpdateActivity;
import com.evnoren.android.app.mhqc.Activity.AddressSelectAreaActivity;
import com.evnoren.android.app.mhqc.Activity.AddressSelectCityActivity;
import com.evnoren.android.app.mhqc.Activity.AddressSelectProvinceActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J16 收货地址：列表；用省市区选择添加；修改并设为默认；长按删除；缺收货人、手机号不对被拒 */
public class J16AddressTest extends JobTestBase {

	@Test
	public void addresses() {
		// The inserted row is kept so that the test can later check that choosing another default
		// clears its isuse.
		Map<String, String> old = server.db.insert("addresses", Map.of("userid", "1", "receiver", "张三", "receivertel", "13800000001",
				"address", "北京市-北京市-朝阳区-建国路1号", "isuse", "1"));
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_address_teacherbook);
		ActivityController<AddressActivity> listCtl = open(main, AddressActivity.class);
		AddressActivity list = listCtl.get();
		ListView lv = list.findViewById(R.id.iv_address);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals("张三", text(row(lv, 0), R.id.tv_address_name));
		assertEquals("北京市-北京市-朝阳区-建国路1号", text(row(lv, 0), R.id.tv_address_address));

		click(list, R.id.btn_address_add);
		ActivityController<AddressAddUpdateActivity> editCtl = open(list, AddressAddUpdateActivity.class);
		AddressAddUpdateActivity edit = editCtl.get();
		click(edit, R.id.ll_address_area);
		AddressSelectProvinceActivity province = next(edit, AddressSelectProvinceActivity.class);
		// Picking item 1 at each of the three levels yields 广东省-深圳市-南山区.
		shadowOf((ListView) province.findViewById(R.id.lv_address_selectprovince)).performItemClick(1);
		AddressSelectCityActivity city = next(province, AddressSelectCityActivity.class);
		shadowOf((ListView) city.findViewById(R.id.lv_address_selectcity)).performItemClick(1);
		AddressSelectAreaActivity area = next(city, AddressSelectAreaActivity.class);
		shadowOf((ListView) area.findViewById(R.id.lv_address_selectarea)).performItemClick(1);
		// The chosen area appears on the edit page only after the page passes through pause and
		// resume.
		editCtl.pause().resume();
		assertEquals("广东省-深圳市-南山区", text(edit, R.id.tv_address_area));
		type(edit, R.id.et_address_phone, "12345");
		type(edit, R.id.et_address_detailaddress, "科技园1号");
		click(edit, R.id.btn_address_addorupdate);
		// The receiver is still empty, so the completeness check fires before the phone check.
		assertEquals("请填写完整信息", toast());
		type(edit, R.id.et_address_receiver, "李四");
		click(edit, R.id.btn_address_addorupdate);
		// With every field filled, the five-digit number 12345 fails the phone check.
		assertEquals("请填写正确的手机号", toast());
		// Neither refused submit wrote a row.
		assertEquals(1, server.db.where("addresses", "userid", "1").size());
		type(edit, R.id.et_address_phone, "13900000009");
		click(edit, R.id.btn_address_addorupdate);
		awaitToast("添加成功");
		Map<String, String> added = server.db.one("addresses", "receiver", "李四");
		assertEquals("广东省-深圳市-南山区-科技园1号", added.get("address"));
		// A newly added address is not the default.
		assertEquals("0", added.get("isuse"));

		listCtl.pause().resume();
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		// Row 1 is the new address, and its update area opens the edit page filled in with its
		// area.
		row(lv, 1).findViewById(R.id.ll_address_update).performClick();
		edit = next(list, AddressAddUpdateActivity.class);
		assertEquals("广东省-深圳市-南山区", text(edit, R.id.tv_address_area));
		type(edit, R.id.et_address_detailaddress, "科技园2号");
		// Marks this address as the default; the older default is expected to lose its flag, as
		// checked below.
		click(edit, R.id.ll_address_addupdate_default);
		click(edit, R.id.btn_address_addorupdate);
		awaitToast("修改成功");
		// These checks read the maps kept from before, which the test expects to show the server's
		// updated rows.
		assertEquals("广东省-深圳市-南山区-科技园2号", added.get("address"));
		assertEquals("1", added.get("isuse"));
		assertEquals("0", old.get("isuse"));

		listCtl.pause().resume();
		awaitQuiet();
		assertEquals("广东省-深圳市-南山区-科技园2号", text(row(lv, 1), R.id.tv_address_address));
		// Calls the long-click listener directly on row 0, the old 张三 address, and then confirms
		// with 是.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		clickText("是");
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("李四", text(row(lv, 0), R.id.tv_address_name));
		// The row is gone from the server as well as from the list.
		assertNull(server.db.one("addresses", "receiver", "张三"));
	}

	/** 等 from 启动 c，建起它并保留其控制器（以便回到该界面时重走 onResume） */
	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
		// Waits until from has started something, then fully builds the activity for that started
		// intent.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup();
	}
}

package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.ClassActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** J09 本班课程用书：学生从首页打开本学期的课程用书，未选时被拒，全选后只有审核完成的加入购物车，购物车数量随之更新 */
public class J09ClassBooksTest extends JobTestBase {

	@Test
	public void classBooks() {
		MainActivity main = login(STUDENT);
		click(main, R.id.tv_home_class);
		ClassActivity a = next(main, ClassActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.class_contnt_lstv);
		idleUntil(() -> lv.getAdapter() != null && a.findViewById(R.id.class_activity_latesttime_lly).getVisibility() == View.VISIBLE);
		shadowOf(lv).populateItems();
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("必修", childText(lv, 0, R.id.item_class_course_title_tv));
		assertEquals("高等数学（第七版）上册", childText(lv, 1, R.id.fragment_class_content_item_title_tv));
		assertEquals("审核完成", childText(lv, 1, R.id.fragment_class_content_item_check_state_tv));
		assertEquals("审核中", childText(lv, 3, R.id.fragment_class_content_item_check_state_tv));

		click(a, R.id.class_add_shopcar_tv);
		awaitToast("请先选择教材");

		click(a, R.id.class_selectall_lly);
		click(a, R.id.class_add_shopcar_tv);
		awaitToast("加入购物车成功");
		List<String> carts = server.db.where("carts", "userid", "1").stream().map(c -> c.get("coursebookid")).collect(Collectors.toList());
		assertEquals(List.of("201", "202"), carts);
		TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.ll_badgeview_content).getParent()).getChildAt(1);
		idleUntil(() -> "2".equals(badge.getText().toString()));
		assertTrue(badge.getVisibility() == View.VISIBLE);
	}
}

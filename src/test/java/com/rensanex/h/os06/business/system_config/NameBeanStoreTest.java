package com.rensanex.h.os06.business.system_config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.rensanex.h.os06.business.system_config.data.NameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The name list as SystemConfigBussiness, NameListManage and NameListDetail keep it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class NameBeanStoreTest {

    @Test
    public void savedNamesAreFoundEditedAndDeleted() {
        NameBean first = new NameBean("u1", "0101-0101", "Alice", "", "1234", "");
        NameBean second = new NameBean("u2", "0101-0202", "Bob", "", "5678", "");
        assertTrue(first.save());
        assertTrue(second.save());
        assertEquals(2, LitePal.count(NameBean.class));

        // NameListDetail: only the fields set on a fresh bean change
        NameBean edit = new NameBean();
        edit.setUserName("Carol");
        assertEquals(1, edit.update(first.getId()));
        List<NameBean> all = LitePal.findAll(NameBean.class);
        assertEquals("Carol", all.get(0).getUserName());
        assertEquals("0101-0101", all.get(0).getApartMentNo());

        // CallingActivity looks a caller's name up by its room
        try (Cursor c = LitePal.findBySQL("select *from NameBean where apartMentNo = ?", "0101-0202")) {
            assertTrue(c.moveToNext());
            assertEquals("Bob", c.getString(c.getColumnIndex("userName")));
        }

        LitePal.delete(NameBean.class, first.getId());
        assertEquals(1, LitePal.count(NameBean.class));
        assertEquals(1, LitePal.deleteAll(NameBean.class, "apartMentNo = ?", "0101-0202"));
        assertEquals(0, LitePal.count(NameBean.class));
    }
}

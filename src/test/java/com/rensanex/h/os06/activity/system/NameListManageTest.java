package com.rensanex.h.os06.activity.system;

import static com.rensanex.h.os06.Installer.*;
import static com.rensanex.h.os06.Panel.dialogText;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.h.os06.Panel;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.activity.SetActivity;
import com.rensanex.h.os06.business.system_config.data.NameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The name list kept by the installer: NameListManage, AddNameActivity, NameListDetail on LitePal's NameBean table. */
@RunWith(RobolectricTestRunner.class)
public class NameListManageTest {

    @Test
    public void namesAreAddedShownSearchedEditedAndDeleted() throws Exception {
        MainActivity main = Panel.startToMain();
        SetActivity set = openSettings(main, "801801");
        NameListManage manage = open(open(set, 0, SystemSetActivity.class), 9, NameListManage.class);

        click(manage, R.id.add_name);
        AddNameActivity add = next(manage, AddNameActivity.class);
        for (String[] name : new String[][]{{"Alice", "101"}, {"Bob", "202"}}) {
            add.<EditText>findViewById(R.id.name_tv).setText(name[0]);
            add.<EditText>findViewById(R.id.room_tv).setText(name[1]);
            click(add, R.id.ll_confirm);
        }
        add.<EditText>findViewById(R.id.name_tv).setText("Nobody");
        add.<EditText>findViewById(R.id.room_tv).setText("1901"); // beyond the building's rooms
        click(add, R.id.ll_confirm);
        assertEquals(add.getString(R.string.room_num_error), dialogText());
        leave(add);
        backTo(manage);
        // the room is kept with the door station's building and unit (0-1): 001-0101
        Panel.waitFor("the list", () -> rows(manage).size() == 2, 3000);
        assertEquals("[Alice 001-0101, Bob 001-0202]", rows(manage).toString());

        manage.<EditText>findViewById(R.id.et_search).setText("Bob");
        Panel.waitFor("the search", () -> rows(manage).size() == 1, 3000);
        manage.<EditText>findViewById(R.id.et_search).setText("");
        Panel.waitFor("the whole list", () -> rows(manage).size() == 2, 3000);

        // edit Alice: the name and the room change in place
        ListView list = manage.findViewById(R.id.lv_namelist);
        list.getChildAt(0).performClick();
        NameListDetail detail = next(manage, NameListDetail.class);
        assertEquals("101", detail.<EditText>findViewById(R.id.room_tv).getText().toString());
        detail.<EditText>findViewById(R.id.name_tv).setText("Carol");
        detail.<EditText>findViewById(R.id.room_tv).setText("303");
        click(detail, R.id.confirm);
        assertEquals(detail.getString(R.string.editNameSuccess), dialogText());
        leave(detail);
        backTo(manage);
        Panel.waitFor("the edited list", () -> rows(manage).contains("Carol 001-0303"), 3000);
        assertEquals(2, LitePal.count(NameBean.class));

        // delete one (asked first), then all
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        answer(true);
        Panel.waitFor("one name left", () -> rows(manage).size() == 1, 3000);
        assertEquals("Carol", LitePal.findAll(NameBean.class).get(0).getUserName());
        click(manage, R.id.cleanName);
        answer(true);
        Panel.waitFor("an empty list", () -> rows(manage).isEmpty(), 3000);
        assertEquals(0, LitePal.count(NameBean.class));
    }

    /** The rows the list shows: name and room. */
    private static List<String> rows(NameListManage manage) {
        ListView list = manage.findViewById(R.id.lv_namelist);
        org.robolectric.Shadows.shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i).<TextView>findViewById(R.id.tv_name).getText() + " "
                    + list.getChildAt(i).<TextView>findViewById(R.id.tv_room).getText());
        }
        return rows;
    }
}

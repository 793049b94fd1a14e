/*
 * Checks that the grid adapter packs its items into rows of a set column count and that tapping a
 * cell reports the item's index with its content and node ids. An anonymous subclass supplies
 * seven parsed items and plain TextView cells tagged with their item. The test pulls rows through
 * getView while recycling one row view, going from the short last row to a full row and back, and
 * records each click as "position contentId nodeId".
 */
package com.j265.yunnan.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j265.yunnan.model.Recommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridViewWithHeaderBaseAdapterTest {

    @Test
    public void rowsOfThreeAndCellClicksPassItemIndexAndIds() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Recommend> items = new ArrayList<Recommend>();
        for (int i = 0; i < 7; i++) {
            // Gson accepts these unquoted keys and single-quoted values; item i gets contentId
            // 100+i and nodeId "n"+i, so item 6 reads "106 n6".
            items.add(new Gson().fromJson("{contentId:'" + (100 + i) + "',nodeId:'n" + i + "'}", Recommend.class));
        }
        GridViewWithHeaderBaseAdapter adapter = new GridViewWithHeaderBaseAdapter(context) {
            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                View v = convertView == null ? new TextView(parent.getContext()) : convertView;
                v.setTag(items.get(position));
                return v;
            }
        };
        adapter.setNumColumns(3);
        final List<String> clicks = new ArrayList<String>();
        adapter.setOnGridClickListener(new GridViewWithHeaderBaseAdapter.GridItemClickListener() {
            @Override
            public void onGridItemClicked(View v, int position, String contId, String nodeId) {
                clicks.add(position + " " + contId + " " + nodeId);
            }
        });
        ListView parent = new ListView(context);

        // Seven items in three columns make ceil(7/3) = 3 rows holding 3, 3 and 1 cells.
        assertEquals(3, adapter.getCount());
        // Row 2 starts at item 2 × 3 = 6 and holds only that item, so its one cell's click reports
        // position 6.
        LinearLayout last = (LinearLayout) adapter.getView(2, null, parent);
        assertEquals(1, last.getChildCount());
        last.getChildAt(0).performClick();
        // The short last row, recycled for a full row, gets its cell back plus two more.
        View reused = last.getChildAt(0);
        LinearLayout first = (LinearLayout) adapter.getView(0, last, parent);
        assertSame(last, first);
        assertEquals(3, first.getChildCount());
        assertSame(reused, first.getChildAt(0));
        first.getChildAt(0).performClick();
        first.getChildAt(2).performClick();
        // And back to a short row.
        adapter.getView(2, first, parent);
        assertEquals(1, first.getChildCount());
        first.getChildAt(0).performClick();

        // Four clicks in order: item 6 in the short row, items 0 and 2 in the reused full row,
        // then item 6 again after it shrank back.
        assertEquals("[6 106 n6, 0 100 n0, 2 102 n2, 6 106 n6]", clicks.toString());
    }
}

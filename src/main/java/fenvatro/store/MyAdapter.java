/*
 * Binds a list of maps to rows, showing each entry's "cptitle" text and loading its "cpimage"
 * string into the image with Glide. It extends SimpleAdapter, but it overrides the count, item, id
 * and view lookups against its own reference to the same list passed to super.
 */
package fenvatro.store;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

public class MyAdapter extends SimpleAdapter {
    ArrayList<Map<String, Object>> listItem;
    private LayoutInflater listContainer;//视图容器
    private Context context;
    public MyAdapter(Context context, ArrayList<Map<String, Object>> data,int resource, String[] from, int[] to){
        super(context, data, resource, from, to);
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
        this.context = context;
        // The list is kept by reference, not copied, so the overrides below see later changes to
        // it.
        this.listItem= data;
    }
    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ListItemView {
        public TextView txtName;
    }//存放控件的类
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int mPosition = position;
        Log.i("TAG", "null:"+position);
        Map<String, Object> map = listItem.get(position);
        //控件持有对象
        ListItemView listItemView = null;
        //缓存中没有视图时新建
        if (convertView == null) {
            Log.i("TAG", "null:"+position);
            // The layout is always listview_item1, whatever resource the constructor received. The
            // holder caching the title view is stored in the tag so recycled rows can reuse it.
            convertView = listContainer.inflate(R.layout.listview_item1, null);
            listItemView = new ListItemView();
            listItemView.txtName = convertView.findViewById(R.id.cptitle);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //绑定数据
        ImageView cpimage=convertView.findViewById(R.id.cpimage);
        TextView headText = convertView.findViewById(R.id.cptitle);
        Log.i("TAG", "cptitle:"+map.get("cptitle"));
        Log.i("TAG", "cpimage:"+map.get("cpimage"));
        // Both map values are cast to String, so a value of another type throws
        // ClassCastException.
        Glide.with(context.getApplicationContext()).load((String) map.get("cpimage")).into(cpimage);
        headText.setText((String)map.get("cptitle"));
        // The listener is replaced on every bind so a recycled row reports its current position;
        // for example, tapping row 3 shows 点击了3.
        listItemView.txtName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "点击了"+mPosition, Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
}

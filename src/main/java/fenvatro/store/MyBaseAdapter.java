/*
 * Adapts a list of maps to rows built from a caller-given layout, putting each entry's "cptitle"
 * in the title view and loading its "cpimage" string with Glide. getView reuses a recycled row
 * when one is offered and rebinds it fully, including a click listener that shows a fixed toast.
 */
package fenvatro.store;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

// 继承BaseAdapter的自定义Adapter
public class MyBaseAdapter extends BaseAdapter {
    // Adapter的数据源，每项包含cpimage和cptitle
    List<Map<String, Object>> obj;
    // 列表项的布局
    private final int layout;
    private Context context;
    /**
     * The list is kept by reference, so the count follows later changes to it. It must not be null
     * because getCount reads its size.
     */
    public MyBaseAdapter(Context _context, int layouxml, List<Map<String, Object>> _obj){
        obj = _obj;
        Log.i("TAG", "MyAdapter():");
        layout = layouxml;
        context=_context;
    }

    //必须有
    @Override
    public int getCount() {
        return obj.size();
    }
    //非必须
    @Override
    public Object getItem(int position) {
        return obj.get(position);
    }

    //非必须
    @Override
    public long getItemId(int position) {
        return position;
    }

    //必须有
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("TAG", "null:"+position);
        Map<String, Object> map = obj.get(position);
        //尝试重用没有滚动出屏幕的Item View,避免重新创建浪费资源
        View view =convertView;
        //判断是否为空
        if (convertView == null){
            //重新生成一个view
            Log.i("TAG", "null:"+position);
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it. The list view attaches the returned row itself.
            view = LayoutInflater.from(context)
                    .inflate(layout,parent,false);
        }
        //绑定数据
        ImageView cpimage=view.findViewById(R.id.cpimage);
        TextView headText = view.findViewById(R.id.cptitle);
        Log.i("TAG", "cptitle:"+R.id.cptitle);
        Log.i("TAG", "cpimage:"+R.id.cpimage);
        // The layout must contain cpimage and cptitle views, and the "cpimage" value must be a
        // String.
        Glide.with(context.getApplicationContext()).load((String) map.get("cpimage")).into(cpimage);
        headText.setText((String)map.get("cptitle"));

        //点击一行时提示
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "你点击了第x项你选择", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}

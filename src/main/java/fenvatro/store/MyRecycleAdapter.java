/*
 * Feeds a RecyclerView from a list of maps, inflating rows from a caller-given layout and binding
 * each entry's "cptitle" text and "cpimage" picture, which Glide loads. onCreateViewHolder builds
 * the view and holder and attaches a click logger, and onBindViewHolder fills the holder for each
 * position.
 */
package fenvatro.store;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

//1.重写RecyclerView.Adapter<RecyclerView.ViewHolder>类
public class MyRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // Adapter的数据源，每项包含id、cpimage和cptitle
    List<Map<String, Object>> obj;
    // 列表项的布局
    private final int layout;
    private Context context;
    public MyRecycleAdapter(Context _context, List<Map<String, Object>> _obj, int _layout){
        obj = _obj;
        context=_context;
        layout = _layout;
    }

    //必须有
    @Override
    public int getItemCount(){
        // A null list counts as empty, so the RecyclerView then never asks for holders or
        // bindings.
        int count = 0;
        if(obj!=null){
            count = obj.size();
        }
        return count;
    }
    //ViewHolder用来管理itemView
    //将布局文件生成的cell View包装为ViewHolder
    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //新建一个View，导入布局
        View view = LayoutInflater.from(context).inflate(layout,viewGroup,false);
        // The inflated layout must contain cpitem and cpimage views.
        ConstraintLayout layoutView =  view.findViewById(R.id.cpitem);
        ImageView cp =  view.findViewById(R.id.cpimage);
        String id = (String) obj.get(i).get("id");


        //为条目布局增加点击监听
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "id:"+id);
            }
        });
        RecycleViewHolder viewHolder = new RecycleViewHolder(view);
        return viewHolder;
    }

    //将对应位置的数据填充到ViewHolder的控件中
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolders, int i) {
        Map<String, Object> map = obj.get(i);
        // The cast holds for holders made by onCreateViewHolder, which always returns
        // RecycleViewHolder.
        RecycleViewHolder  viewHolder = (RecycleViewHolder)viewHolders;
        //对View上面的控件进行赋值
        viewHolder.textView.setText((String)map.get("cptitle"));
        Glide.with(context.getApplicationContext()).load((String) map.get("cpimage")).into(viewHolder.imageView);

    }
}

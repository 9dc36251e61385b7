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
public class MyRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Adapter的数据源，每项包含id、cpimage和cptitle
    List<Map<String, Object>> obj;
    private Context context;

    // 列表项的布局
    private final int layout;

    public MyRecycleAdapter(Context _context, List<Map<String, Object>> _obj, int _layout) {
        obj = _obj;
        context = _context;
        layout=_layout;
    }


    //必须有
    @Override
    public int getItemCount() {
        int ret=0;
        if ((obj)!=null)
            ret= obj.size();
        return ret;
    }

    //将布局文件生成的cell View包装为ViewHolder
    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(context).inflate(layout, viewGroup, false);

        ConstraintLayout itemLayout=v.findViewById(R.id.cpitem);
        ImageView itemImage=v.findViewById(R.id.cpimage);

        String id1 = ((String) obj.get(position).get("id"));
        //为条目布局增加点击监听
        itemLayout.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      Log.i("TAG", "id:" + id1);
                                  }
                              }
        );

        RecycleViewHolder ret = new RecycleViewHolder(v);
        return ret;
    }

    //将对应位置的数据填充到ViewHolder的控件中
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> map = obj.get(position);
       RecycleViewHolder myholder =(RecycleViewHolder)holder;
        myholder.textView.setText((String) map.get("cptitle"));
        Glide.with(context.getApplicationContext()).load((String) map.get("cpimage")).into(myholder.imageView);
    }


}

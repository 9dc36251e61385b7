/*
 * Holds the image and title views of one RecyclerView row, looked up once in the constructor, and
 * registers itself as the click listener of the whole row so that a tap logs and toasts that row's
 * adapter position.
 */
package fenvatro.store;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView imageView;
    public TextView textView;

    public RecycleViewHolder(View itemView) {
        //itemView就是原始Cell的View对象，这里使用ViewHolder将其保存起来
        super(itemView);
        //在ViewHolder里面，直接find cell中的子View
        imageView = itemView.findViewById(R.id.cpimage);
        textView =  itemView.findViewById(R.id.cptitle);

        //给整个ViewHolder一个View.OnClickListener事件监听处理View
        itemView.setOnClickListener(this);
        Log.i("TAG", "RecycleViewHolder:");
    }

    @Override
    public void onClick(View v) {
        //获取当前条目在Adapter中的位置
        int position;
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
        // or before a pending adapter change is laid out, so the toast can show -1.
        position = getAdapterPosition();
        Context curcontext = imageView.getContext();
        Log.i("TAG", "onClick:" + position);
        Toast.makeText(curcontext,"显示第"+position+"个项",Toast.LENGTH_SHORT).show();
    }
}

package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView holder carrying whatever its adapter keeps for the row in vh.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {

    public Object vh;

    public MyViewHolder(View itemView) {
        super(itemView);
    }
}

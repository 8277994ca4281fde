/*
 * Binds Product items to list rows. Each row shows "band — song (skoka)", and a tap on its holder
 * layout calls MainActivity.LoadPart with the product id parsed as an integer. Rows reuse inflated
 * views through a ViewHolder stored in the view's tag.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

class ProductAdapter extends ArrayAdapter<Product> {
    private ArrayList<Product> productList;
    private int layout;
    private LayoutInflater inflater;
    Context kontext;
    MainActivity mainActivity;

    ProductAdapter(Context context, int resource, ArrayList<Product> products, MainActivity mainActivity) {
        super(context, resource, products);
        this.productList = products;
        this.layout = resource;
        this.inflater = LayoutInflater.from(context);
        this.kontext = context;
        this.mainActivity = mainActivity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductAdapter.ViewHolder viewHolder;
        final Product product = productList.get(position);
        int skoka = product.getSkoka();
        String songA = product.getSong();

        // A row is inflated only when there is no recycled view; otherwise the cached holder skips
        // the findViewById lookups.
        if(convertView==null){
            convertView = inflater.inflate(this.layout, parent, false);

            viewHolder = new ProductAdapter.ViewHolder(convertView, skoka, songA );
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ProductAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(product.getBand() + " — " + product.getSong() + " (" + skoka + ")");

        // The listener is set again on every bind because a recycled row may now show a different
        // product; it captures this call's product.
        viewHolder.holder0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt throws NumberFormatException if the id is not numeric.
                mainActivity.LoadPart(Integer.parseInt(product.getId()), 0, true);
            }
        });

        return convertView;
    }

    private class ViewHolder{
        final TextView nameView;

        final LinearLayout holder0;

        final ArrayList<View> knopari;

        private final int USERID = 6000;

        ViewHolder(View view, int skoka, String songA ){
            // knopari starts empty and nothing in this class adds to it.
            knopari = new ArrayList<>();
            holder0 = (LinearLayout) view.findViewById(R.id.holder);
            nameView = (TextView) view.findViewById(R.id.nameView);
        }
    }

    /**
     * Joins with one space: formatValue(5, "sec") returns "5 sec".
     */
    private String formatValue(int value, String unitName){
        return String.valueOf(value)+ " " + unitName;
    }

    /**
     * Shows the given filename as a short Toast using the adapter's context.
     */
    public void tipaExport(String filename){
        Toast.makeText(kontext, filename, Toast.LENGTH_SHORT).show();
    }


}

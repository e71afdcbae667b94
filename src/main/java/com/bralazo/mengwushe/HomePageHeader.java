/*
 * Builds a home page header view: it inflates a layout into itself, wires two buttons that open
 * the category and search screens, then sends two service requests whose callbacks fill in the
 * rest. The recommended-buyer callback sets a name and picture, stores the blog id in a field, and
 * attaches a row tap that opens that blog and a follow button that sends a follow request, both
 * reading the stored id. The ads callback sorts entries by numeric type into two lists, gives one
 * list to the slideshow and turns each entry of the other into a gallery image. Both constructors
 * run init before getData, because the callbacks use the views and lists that init creates.
 */
package com.bralazo.mengwushe;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.mengwushe.blog.OtherBlogIndexActivity;
import com.bralazo.mengwushe.data.AdvertisementData;
import com.bralazo.mengwushe.product.CategoryActivity;
import com.bralazo.mengwushe.product.ProductSearchActivity;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.GalleryImage;
import com.bralazo.mengwushe.widgets.HeadportraitImage;
import com.bralazo.mengwushe.widgets.SlideShowView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageHeader extends LinearLayout{

    private Context _context;
    private SlideShowView slideview;
    private LinearLayout gallery;
    /**
     * Set only inside the recommended-buyer callback; both click listeners read this field at
     * click time, not when they are attached, so they always use the latest stored id.
     */
    private String recommendid;

    /**
     * Entries whose type is 24; each becomes a GalleryImage appended to the gallery container.
     */
    private ArrayList<AdvertisementData> list_ad_down;
    /**
     * Entries whose type is 23; a copy of this list is handed to the slideshow.
     */
    private ArrayList<AdvertisementData> list_ad_up;

    public HomePageHeader(Context context, AttributeSet attrs){
        super(context,attrs);
        _context = context;
        // Order matters: getData's callbacks look up views and append to the lists created in
        // init.
        init();
        getData();
    }

    public HomePageHeader(Context context){
        super(context);
        _context = context;
        init();
        getData();
    }

    private void init(){

        list_ad_down = new ArrayList<>();
        list_ad_up = new ArrayList<>();

        // Passing this as root attaches the layout's children to this LinearLayout and returns
        // this root, so header is this view and the later findViewById calls on this find the same
        // children.
        LinearLayout header = (LinearLayout) LayoutInflater.from(_context).inflate( R.layout.homepageheader, this );

        slideview = (SlideShowView) header.findViewById(R.id.slideshowView);

        //全部分类
        LinearLayout category = (LinearLayout)findViewById(R.id.category);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(_context, CategoryActivity.class);
                _context.startActivity(intent);
            }
        });

        //搜索
        LinearLayout search = (LinearLayout)findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(_context, ProductSearchActivity.class);
                _context.startActivity(intent);
            }
        });





        // Container that the ads callback appends one image per type-24 entry to; the id is
        // spelled as it stands in the layout.
        gallery = (LinearLayout)findViewById(R.id.gallary);

    }

    private void getData(){

        //加载推荐达人
         ServiceUtil.getRecommendBuyer(new ServiceUtil.ServiceListener() {
             @Override
             public void operationfail() {
                 // Only a short toast on failure; the name, picture, row tap and follow button are
                 // left as the layout defines them.
                 Toast.makeText(_context, getResources().getString(R.string.loadingerr), Toast.LENGTH_SHORT).show();
             }

             @Override
             public void operation(JSONObject js) {
                 try {
                     // Every field is read with a throwing getter, so a missing key jumps to the
                     // catch below and skips the remaining steps; for example, a missing headPic
                     // leaves the name set, but the id is not stored and no listeners are
                     // attached.
                     JSONObject user = js.getJSONObject("blog");

                     //名字
                    TextView name = (TextView)findViewById(R.id.recommendpersonalname);
                     name.setText(user.getString("name"));

                     //头像
                     HeadportraitImage image = (HeadportraitImage)findViewById(R.id.recommendpersionalpic);
                     image.setImageUrl(user.getString("headPic"));

                     //博客id
                     recommendid = user.getString("id");

                     View click = findViewById(R.id.recommenduserline);
                     click.setOnClickListener(new OnClickListener() {
                             @Override
                             public void onClick(View arg0) {
                                     Intent _intent = new Intent(_context,
                                             OtherBlogIndexActivity.class);
                                     // The blog id goes to the blog screen under the extra key
                                     // "data".
                                     _intent.putExtra("data", recommendid);
                                     _context.startActivity(_intent);
                             }
                     });

                     findViewById(R.id.addattention).setOnClickListener(new OnClickListener() {
                         @Override
                         public void onClick(View arg0) {
                             //添加关注
                             ServiceUtil.addAttention(recommendid,new ServiceUtil.ServiceListener() {
                                 @Override
                                 public void operationfail() {

                                 }

                                 @Override
                                 public void operation(JSONObject js) {
                                     try {
                                         // A true success flag shows the localized success text;
                                         // otherwise the server's own message string is shown as
                                         // is.
                                         if (js.getBoolean("success")) {
                                             Toast.makeText(_context, getResources().getString(R.string.addattentionsuccess),
                                                     Toast.LENGTH_SHORT).show();
                                         } else {
                                             Toast.makeText(_context, js.getString("message"),
                                                     Toast.LENGTH_SHORT).show();
                                         }
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             });
                         }
                     });
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         });



        //加载广告
        ServiceUtil.getAds(new ServiceUtil.ServiceListener() {
            @Override
            public void operationfail() {

            }

            @Override
            public void operation(JSONObject js) {
                try {
                    JSONArray array = js.getJSONArray("ad");

                    for(int i = 0;i < array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);

                        AdvertisementData data = new AdvertisementData();

                        // Routing by type: 23 goes to the slideshow list, 24 to the gallery list,
                        // and any other type is read but dropped. For types [23, 24, 23, 7], the
                        // up list gets 2 entries, the down list gets 1, and one entry is skipped.
                        if(obj.getInt("type") == 23){

                            data.setAddresslink(obj.getString("addresslink"));
                            data.setPiclink(obj.getString("piclink"));

                            list_ad_up.add(data);

                        }else if(obj.getInt("type") == 24){

                            data.setAddresslink(obj.getString("addresslink"));
                            data.setPiclink(obj.getString("piclink"));

                            list_ad_down.add(data);
                        }


                    }
                    // The slideshow receives a separate list object, so it holds its own reference
                    // rather than the field's list.
                    ArrayList<AdvertisementData> _list = new ArrayList<AdvertisementData>();
                    for(int j = 0; j < list_ad_up.size(); j++){
                        _list.add(list_ad_up.get(j));
                    }

                    slideview.setData(_list);

                    // Images are appended in the order the type-24 entries appeared in the
                    // response.
                    for(int k = 0;k < list_ad_down.size(); k++){

                        GalleryImage image = new GalleryImage(_context);
                        AdvertisementData _data = list_ad_down.get(k);

                        image.setData(_data);
                        gallery.addView(image);
                    }

                } catch (JSONException e) {
                    // A parse error partway through the array leaves the entries read so far in
                    // the lists, but neither the slideshow nor the gallery is updated, because
                    // those steps come after the loop.
                    e.printStackTrace();
                }
            }
        });
    }
}

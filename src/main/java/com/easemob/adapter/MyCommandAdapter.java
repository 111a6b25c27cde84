/*
 * Binds a list of Information posts into rows showing the title, the owner's real name, the age of
 * the post, the distance and any pictures. A row with one picture shows it as a single image and
 * aligns the info blocks to it. A row with several pictures shows up to three thumbnails in a
 * horizontal RecyclerView. A row with none hides both and places info below the title. Because
 * rows are recycled, each branch resets layout rules that another branch may have set. clear, add
 * and refresh change the backing list and redraw.
 */
package com.easemob.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.utils.FriendTimeUtils;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.GoodDetailActivity;
import com.peltetec.facemoney.domain.Information;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCommandAdapter extends BaseAdapter {
  /**
   * Screen size is read once in the constructor; width sets the thumbnail width in the inner
   * adapter.
   */
  int width,height;
  private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
  private List<Information> mDatas;
  private Context context;
  private BitmapUtils bitmapUtils;

  public MyCommandAdapter(Context context,List<Information> datas)//构造函数
  {
   this.context = context;
   this.mInflater = LayoutInflater.from(context);
   // The caller's list object is kept as the backing list, so clear and refresh also change the
   // list the caller passed in.
   mDatas = datas;
   bitmapUtils = new BitmapUtils(context);
   // RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha; failed loads show the
   // default image.
   bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
   bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);
   WindowManager wm = (WindowManager) context
     .getSystemService(Context.WINDOW_SERVICE);
   width = wm.getDefaultDisplay().getWidth();
   height = wm.getDefaultDisplay().getHeight();
  }

  public void clear() {
	  mDatas.clear();
   this.notifyDataSetChanged();
  }

  public void add(List<Information> list) {
	  mDatas.addAll(list);
   this.notifyDataSetChanged();
  }

  public void refresh(List<Information> list) {
	  mDatas.clear();
	  mDatas.addAll(list);
   this.notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
   return mDatas.size();
  }

  @Override
  public Information getItem(int position)
  {
   return mDatas.get(position);
  }

  @Override
  public long getItemId(int position)
  {
   // Row ids are positions, so they change when the list is cleared or refilled.
   return position;
  }

  private class ViewHolder {
   TextView location;
   TextView time;
   TextView title;
   TextView nameView;
   RecyclerView recyclerView;
   ImageView singleImage;
   RelativeLayout info,infos;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
   ViewHolder holder = null;
   // Only a newly inflated row looks up its views; a recycled row reuses the holder stored in its
   // tag.
   if (convertView == null) {
    convertView = mInflater.inflate(R.layout.item_listview_command,parent, false);
    holder = new ViewHolder();
    holder.location = (TextView) convertView.findViewById(R.id.location);
    holder.time = (TextView) convertView.findViewById(R.id.time);
    holder.title = (TextView) convertView.findViewById(R.id.title);
    holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycle_view);
    holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);
    holder.nameView = (TextView) convertView.findViewById(R.id.name);
    holder.info = (RelativeLayout) convertView.findViewById(R.id.info_);
    holder.infos = (RelativeLayout) convertView.findViewById(R.id.info);
    convertView.setTag(holder);
   } else {
    holder = (ViewHolder) convertView.getTag();
   }
   final Information data = mDatas.get(position);
   String time = "";
   if (!TextUtils.isEmpty(data.createTime)) {
    // createTime is read as epoch milliseconds; a non-numeric value makes Long.parseLong throw
    // NumberFormatException.
    time = FriendTimeUtils.getTimeFormatText(new Date( Long.parseLong(data.createTime)));
   }
   
   if (data.imgUrls != null && data.imgUrls.size() > 0) {
    if (data.imgUrls.size() == 1) {
    holder.singleImage.setVisibility(View.VISIBLE);
    holder.recyclerView.setVisibility(View.GONE);
    bitmapUtils.display(holder.singleImage, data.imgUrls.get(0));
   // infos is given the single image's top and bottom, so it spans the picture's height, and info
   // is aligned to the parent's bottom with bottom gravity.
   RelativeLayout.LayoutParams  params =(RelativeLayout.LayoutParams)holder.infos.getLayoutParams();
   params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.single_image);
   params.addRule(RelativeLayout.ALIGN_TOP,R.id.single_image);
   RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.info .getLayoutParams();
    holder.info.setGravity(Gravity.BOTTOM);
    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else {
    holder.singleImage.setVisibility(View.GONE);
    holder.recyclerView.setVisibility(View.VISIBLE);
   RelativeLayout.LayoutParams  params =(RelativeLayout.LayoutParams)holder.infos.getLayoutParams();
   // These rules are removed because a recycled row may still carry them from the single-image
   // case.
   params.removeRule(RelativeLayout.ALIGN_BOTTOM);
    params.removeRule(RelativeLayout.ALIGN_TOP);
    RelativeLayout.LayoutParams  param =(RelativeLayout.LayoutParams)holder.info .getLayoutParams();
    param.addRule(RelativeLayout.BELOW, R.id.recycle_view);
    param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    holder.info.setGravity(Gravity.NO_GRAVITY);
    // A new RecycleAdapter is created on each bind and carries this row's position, so any
    // thumbnail tap opens this post.
    holder.recyclerView.setAdapter(new RecycleAdapter(data.imgUrls, position));
    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.recyclerView.getLayoutParams();
    params1.addRule(RelativeLayout.BELOW, R.id.title);
    holder.recyclerView.setLayoutParams(params1);
    // LinearLayoutManager管理RecycleView
    // 也可以是GridLayoutManager
    holder.recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false));
    }
    } else {
		// With no pictures, the rules from both image cases are cleared and info is placed
		// directly below the title.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.info.getLayoutParams();
		params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		holder.info.setGravity(Gravity.NO_GRAVITY);
		RelativeLayout.LayoutParams outer = (RelativeLayout.LayoutParams) holder.infos.getLayoutParams();
		outer.removeRule(RelativeLayout.ALIGN_BOTTOM);
		outer.removeRule(RelativeLayout.ALIGN_TOP);
		holder.singleImage.setVisibility(View.GONE);
		holder.recyclerView.setVisibility(View.GONE);
		params.addRule(RelativeLayout.BELOW, R.id.title);
		holder.info.setLayoutParams(params);
		}
		holder.recyclerView.setClickable(true);
		holder.recyclerView.setFocusable(false);
		if (!TextUtils.isEmpty(data.distance)) {
		// Locale.US forces a dot separator so Float.parseFloat can read the result. A distance of
		// "1234" gives 1.234, then "1.23", shown as "1.23 km". A distance of "1500" gives "1.50",
		// shown as "1.5 km" because the float drops the trailing zero.
		DecimalFormat df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Double distance = Double.valueOf(data.distance);
		String newDistance=df1.format(distance/1000);
		holder.location.setText( Float.parseFloat(newDistance)+ " km");
		} else {
		holder.location.setText("0.00 km");
		}
		holder.time.setText(time != null ? time : "");
		holder.title.setText(data.title);
	    // owner must be non-null here, or this line throws NullPointerException.
	    String name=data.owner.realName;
		holder.nameView.setText(name);
   return convertView;
  }

  private class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {
   public List<String> datas = null;
   private int position;
   /**
    * position is the row in the outer list, not a thumbnail index.
    */
   public RecycleAdapter(List<String> datas, int position){
    this.position = position;
    this.datas = datas;
   }

  public class MyViewHolder extends RecyclerView.ViewHolder {
 
    public View view;
    public ImageView imageView;

    public MyViewHolder(View view) {
     super(view);
     this.view = view;
     imageView = (ImageView) view.findViewById(R.id.image_view);
     // 设置图片的占比
     RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((width - 20) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
     layoutParams.setMargins(0, 0, 2, 0); // 设置图片间的间距
     imageView.setLayoutParams(layoutParams);

    }

   }

   @Override
   public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext()) .inflate(R.layout.item_image_view, viewGroup, false);
    view.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
     //启动商品详情页面
      Intent intent = new Intent(context, GoodDetailActivity.class);
		// getItem resolves to the outer adapter, so every thumbnail in a row opens the detail page
		// of that row's post.
		intent.putExtra("informationId",getItem(position).informationId);
		context.startActivity(intent);
     }
    });
    return new MyViewHolder(view);
   }

   @Override
   public void onBindViewHolder(MyViewHolder holder,final int position) {
	   bitmapUtils.display(holder.imageView, datas.get(position));
   }

  @Override
  public int getItemCount() {
   // At most three thumbnails are shown; a list of five binds only indexes 0 to 2.
   return datas.size() < 3 ? datas.size() : 3;
   }
  }
 }

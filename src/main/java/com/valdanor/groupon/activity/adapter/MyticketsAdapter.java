/*
 * Binds a group of tickets to rows of a RefreshListView. getView fills each row with title,
 * validity range and a state label, and shows a send button for some states; clicking it passes
 * the ticket id to the SendSMS callback. Images come from AsyncImageLoader: a cached drawable
 * shows at once, otherwise a placeholder until the loader's callback finds the row by its URL tag.
 */
package com.valdanor.groupon.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Ticket;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.AsyncImageLoader;

public class MyticketsAdapter extends BaseAdapter{
	
	Group<Ticket> tickets;
	Context context;
	/**
	 * Searched by tag when an image finishes loading, so the drawable reaches whichever row
	 * currently shows that URL.
	 */
	RefreshListView tickets_lv;
	SendSMS sendSMS;
	AsyncImageLoader asyncImageLoader;

	public interface SendSMS {
		void send(String ticketID);
	}
	
	public Group<Ticket> getTickets() {
		return tickets;
	}

	public void setTickets(Group<Ticket> tickets) {
		this.tickets = tickets;
	}
	
	public MyticketsAdapter(Context context,RefreshListView tickets_lv,SendSMS sendSMS){
		this.context=context;
		this.tickets_lv = tickets_lv;
		this.sendSMS = sendSMS;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	public int getCount() {
		// A null group counts as empty, so the list can be attached before setTickets; getItem and
		// getView assume the group is set once the count is above zero.
		return tickets==null? 0:tickets.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return tickets.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Row ids are positions, so they do not follow a ticket when the group changes.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
            view = View.inflate(context, R.layout.tickets_item, null);
        }
		TextView ticket_title = (TextView) view.findViewById(R.id.ticket_title);
		TextView ticket_lifttime = (TextView) view.findViewById(R.id.ticket_lifetime);
		TextView ticket_state = (TextView) view.findViewById(R.id.ticket_state);
		Button sendMessage = (Button) view.findViewById(R.id.send_message);
		Ticket ticket = tickets.get(position);
		ticket_title.setText(ticket.getProName());
		ticket_lifttime.setText(String.valueOf(ticket.getBeginTime())+" ~ "+ ticket.getEndTime());
		String state = ticket.getState();
		ticket_state.setText(getState(state));
		final String id = ticket.getId().toString();
		// A recycled row has its visibility reset and its listener replaced here, so the click
		// sends this row's id. State 7 shows the button, yet getState gives it the default label.
		if ("1".equals(state) || "3".equals(state) || "7".equals(state)) {
			sendMessage.setVisibility(View.VISIBLE);
			sendMessage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendSMS.send(id);
				}
			});
		}else {
			sendMessage.setVisibility(View.GONE);
		}
		final String imageUrl = tickets.get(position).getSmallImg();
		if (imageUrl == null && "".equals(imageUrl)){
			return view;
		}
		final ImageView imageView = (ImageView)view.findViewById(R.id.smallpic);
		// If the row is reused for another ticket, its tag changes and a late drawable for the old
		// URL is not applied to it.
		imageView.setTag(imageUrl);

		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) tickets_lv.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}

		});
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		return view;
	}

	private String getState(String state) {
		String stateStr = "";
		// A null or non-numeric state throws NumberFormatException here, which escapes from
		// getView.
		int rs = Integer.parseInt(state);
		switch (rs) {
			case 1:
				stateStr = "快到期";
				break;
			case 2:
				stateStr = "已使用";
				break;
			case 3:
				stateStr = "未使用";
				break;
			default:
				stateStr = "其他";
				break;
		}
		return stateStr;
	}

}

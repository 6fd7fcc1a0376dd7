/*
 * Shows a notification as a plane image with a frame animation next to a message text. initViews
 * loads the animated drawable. Each setData call resets the text colour, replaces the text when a
 * non-empty message is given, and starts the plane's animation.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.kids.R;

/*
* 通知消息飞机组件
* */
public class KidsPlaneMessage extends AbsoluteLayout {

    private ImageView planeImage;   //飞机
    private TextView messageText; //消息text
    private AnimationDrawable flyAnimation = null;

    public KidsPlaneMessage(Context context) {
        super(context);
        initViews();
    }

    public KidsPlaneMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KidsPlaneMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_plane_message, this);

        planeImage = (ImageView) findViewById(R.id.kids_plane_message_plane);
        messageText = (TextView)findViewById(R.id.kids_plane_message_text);

        planeImage.setImageResource(R.drawable.kids_plane_messae_fly);
        // The cast requires the plane drawable resource to be an AnimationDrawable.
        flyAnimation = (AnimationDrawable) planeImage.getDrawable();
    }

    public void setData(String message) {

        // The normal colour is set again on every call, whatever colour the text had before.
        messageText.setTextColor(getResources().getColor(R.color.kids_plane_message_normal));

        // A null or empty message keeps the previous text while the plane still animates.
        if(message != null && !"".equals(message))
            messageText.setText(message);

        // Both branches start the animation. The null branch first reads the drawable again from
        // the image.
        if(flyAnimation == null) {
            flyAnimation = (AnimationDrawable) planeImage.getDrawable();
            flyAnimation.start();
        }else {
            flyAnimation.start();
        }
    }
}

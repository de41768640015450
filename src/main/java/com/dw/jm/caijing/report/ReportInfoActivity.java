/*
 * Shows one report's detail screen. loadReportInfo posts the intent's "id" to the getReportInfo
 * API, and bindReport fills the cover, the teacher card, the follow button, the audio row and the
 * pay section from the reply's "report" and "teacher" objects. bindReport also stores what the
 * click handler needs later: headline, intro, id, auth type, price, audio URL, and either the full
 * or the preview PDF URL. Until a reply is bound, the share, open-PDF and play taps only show a
 * not-loaded message. A finished purchase reloads the info, so access is checked again; one
 * MediaPlayer is made on the first play tap, paused in onPause and released in onDestroy.
 */
package com.dw.jm.caijing.report;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.payment.PurchaseHelper;
import com.dw.jm.caijing.share.ShareConfig;
import com.dw.jm.caijing.share.WeChatShare;
import com.dw.jm.caijing.tearcher.FollowHelper;
import com.app.api._ViewInject;
import com.app.api.SlideBackActivity;
import com.z.api.net.DoneCallback;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.DateFormatter;
import com.app.api.resources.JsonParams;
import com.app.api.resources.ResStrings;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfoActivity extends SlideBackActivity implements View.OnClickListener
{
    @_ViewInject(R.id.ar_pic)
    BaseDraweeView coverPic;
    @_ViewInject(R.id.ar_title)
    TextView titleView;
    @_ViewInject(R.id.ar_time)
    TextView timeView;
    @_ViewInject(R.id.ar_intr)
    TextView introView;
    @_ViewInject(R.id.ar_teacher_photo)
    BaseDraweeView teacherPhoto;
    @_ViewInject(R.id.ar_teacher_name)
    TextView teacherName;
    @_ViewInject(R.id.ar_teacher_intr)
    TextView teacherIntro;
    @_ViewInject(R.id.ar_follow)
    TextView followButton;
    @_ViewInject(R.id.ar_pay_intr)
    TextView payIntro;
    @_ViewInject(R.id.ar_price)
    TextView priceView;
    @_ViewInject(R.id.ar_vip_type)
    TextView vipType;
    @_ViewInject(R.id.ar_pay_l)
    View payLayout;

    @_ViewInject(R.id.ar_record_play_l)
    View recordPlayLayout;
    @_ViewInject(R.id.ar_play_pic)
    ImageView playIcon;
    @_ViewInject(R.id.ar_play_text)
    TextView playText;

    /**
     * The report's access level, also sent as "power" to the VIP page. Values up to 100 select the
     * ordinary-tier texts.
     */
    private int authType;
    private int reportId;
    /**
     * Parsed from the report's price string and passed to the purchase call.
     */
    private double price;
    private String headline;
    private String intro;
    /**
     * Either the full "report" URL or "report_preview", as chosen in bindReport.
     */
    private String reportUrl;
    /**
     * An empty string means the report has no audio, and the play row is then hidden.
     */
    private String audioUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Set when onPrepared fires; until then a tap on the existing, idle player does nothing.
     */
    private boolean audioPrepared;

    /**
     * Switches the text, colour and background between the followed and not-followed looks; only
     * the view changes here.
     */
    private void setFollowState(TextView view, boolean isFollowed)
    {
        if (isFollowed)
        {
            view.setText("已关注");
            view.setTextColor(Color.parseColor("#999999"));
            view.setBackgroundResource(R.drawable.r_00_s1_97_c2);
        }
        else
        {
            view.setText("关注");
            view.setTextColor(Color.parseColor("#ffffff"));
            view.setBackgroundResource(R.drawable.r_77b991_c2);
        }
    }

    /**
     * Touches views, so it runs on the handler thread, where loadReportInfo posts it. A missing
     * key throws partway through and leaves whatever was already set in place.
     */
    private void bindReport(JSONObject json) throws JSONException
    {
        final JSONObject report = json.getJSONObject("report");
        final JSONObject teacher = json.getJSONObject("teacher");

        int authType = report.getInt("auth_type");
        // Kept as a string and parsed with Double.valueOf, so a non-numeric price throws
        // NumberFormatException, which the caller's catch(Exception) absorbs.
        String price = report.getString("price");

        // Headline and intro become the share title and description.
        headline = teacher.getString("nick") + " | " + report.getString("name");
        intro = report.getString("intr");
        reportId = report.getInt("id");
        this.authType = authType;
        this.price = Double.valueOf(price);
        // True when the server reports that this user can already read the full report.
        boolean bought = report.getBoolean("available");

        audioUrl=report.getString("audio");

        if ("".equals(audioUrl))
        {
            recordPlayLayout.setVisibility(View.GONE);
        }
        else
        {
            recordPlayLayout.setVisibility(View.VISIBLE);
        }

        // Without a purchase or a sufficient membership only the preview is shown
        if (bought || User.getCurrentUser().hasVipLevelOrAmount(authType,Double.valueOf(price)))
        {
            reportUrl = report.getString("report");
        }
        else
        {
            reportUrl = report.getString("report_preview");

        }

        coverPic.setImageURI(report.getString("photo"));
        titleView.setText(report.getString("name"));
        timeView.setText(DateFormatter.formatDate(report.getLong("time")));
        introView.setText(report.getString("intr"));
        teacherPhoto.setImageURI(teacher.getString("photo"));
        teacherName.setText(teacher.getString("nick"));
        teacherIntro.setText(teacher.getString("intr"));

        // The listener captures the teacher JSON and flips its is_followed flag on each tap, so
        // repeated taps alternate without a reload.
        setFollowState(followButton, teacher.getBoolean("is_followed"));
        followButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Reads the current flag, updates the button at once, stores the new flag,
                    // then passes it and the teacher's userid to FollowHelper.
                    boolean set = !teacher.getBoolean("is_followed");
                    setFollowState(followButton, set);
                    teacher.put("is_followed", set);
                    FollowHelper.setFollowState(set, teacher.getString("userid"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The same access test as for the PDF URL; when it passes, the pay prompt and the price
        // are hidden.
        if (bought || User.getCurrentUser().hasVipLevelOrAmount(authType,Double.valueOf(price)))
        {
            payIntro.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
        }
        else
        {
            payIntro.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            // Uses the raw price string, so "9.9" shows as ¥9.9.
            priceView.setText("¥" + price);
            vipType.setText(getFreeViewHint(authType));

            // auth_type 100 or lower gets the ordinary-report text and higher values get the
            // super-report text, the same split as getFreeViewHint.
            if (authType <= 100)
            {
                payIntro.setText(Html.fromHtml(ResStrings.getString(R.string.try_pay_intr_report)));
            }
            else
            {
                payIntro.setText(Html.fromHtml(ResStrings.getString(R.string.try_pay_intr_super_report)));
            }
        }
    }

    private void loadReportInfo()
    {
        JsonParams params = new JsonParams();
        // A missing extra sends id 0.
        params.put("id", getIntent().getIntExtra("id", 0));

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getReportInfo"));
        // The parameters and the callback are set before start(), which runs the request.
        task.send(params);
        task.setCallback(new JsonResultCallback()
        {
            @Override
            public void onJsonResult(final JSONObject json, boolean success)
            {
                // A failed request leaves the screen unchanged and shows nothing.
                if (success)
                {
                    // Binding is posted so that it runs on the handler thread, where views may be
                    // touched.
                    getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                bindReport(json);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        task.start();
    }

    protected String getFreeViewHint(int authType)
    {
        // The hint next to the price names the membership tier that reads this report free; 100
        // gives the ordinary tier and 101 gives the diamond tier.
        return authType <= 100 ? "普通会员免费看" : "钻石会员免费看";
    }

    @Override
    protected void initViews()
    {
        getActionBarHelper().setBarBackgroundColor(0);
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setLeftContent(R.mipmap.action_bar_back2);
        getActionBarHelper().setRightContent(R.mipmap.action_bar_share2);
        getActionBarHelper().setRightClickListener(this);

        // This activity handles the look, play, VIP and buy views; the share button was registered
        // just above.
        setOnClickListeners(this, R.id.ar_look, R.id.ar_record_play_l, R.id.ar_vip_type, R.id.ar_buy_l);
        // Loading starts after the listeners are set, so a tap that comes before the reply finds
        // null fields and shows the not-loaded message.
        loadReportInfo();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_report;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.actionBarRightRl:
                // headline stays null until bindReport has run once.
                if (headline == null)
                {
                    sendStringMessage("数据未加载");
                }
                else
                {
                    // The share link is the shareReport URL with the report id appended.
                    ShareConfig.setShareInfo(ApiPaths.getUrl("shareReport") + reportId, headline, intro);
                    WeChatShare.shareToSession(this);
                }
                break;
            case R.id.ar_look:
                if (reportUrl == null)
                {
                    sendStringMessage("数据未加载");
                }
                else
                {
                    // Opens whichever PDF bindReport chose, full or preview.
                    Intent intent = new Intent(this, PDFActivity.class);
                    intent.putExtra("url", reportUrl);
                    startActivity(intent);
                }
                break;

            case R.id.ar_record_play_l:
                if (audioUrl != null && !"".equals(audioUrl))
                {

                    // The first tap creates the player, registers its listeners and starts async
                    // preparation; onPrepared then starts playback. The row shows the pause state
                    // right away.
                    if (mediaPlayer == null)
                    {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                // After completion the row returns to the start state;
                                // audioPrepared stays true, so the next tap calls start(), which
                                // replays from the beginning.
                                playIcon.setImageResource(R.mipmap.play_start);
                                playText.setText("开始播放");
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            @Override
                            public void onPrepared(MediaPlayer mp)
                            {
                                audioPrepared = true;
                                mediaPlayer.start();
                            }
                        });
                        try
                        {
                            mediaPlayer.setDataSource(audioUrl);
                            mediaPlayer.prepareAsync();
                            playIcon.setImageResource(R.mipmap.play_stop);
                            playText.setText("暂停播放");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    else if (mediaPlayer.isPlaying())
                    {
                        // A playing player is paused and the row shows the start state.
                        mediaPlayer.pause();
                        playIcon.setImageResource(R.mipmap.play_start);
                        playText.setText("开始播放");
                    }
                    // A tap while the audio still prepares waits for onPrepared to start it.
                    else if (audioPrepared)
                    {
                        mediaPlayer.start();
                        playIcon.setImageResource(R.mipmap.play_stop);
                        playText.setText("暂停播放");
                    }


                }
                else
                {
                    sendStringMessage("数据未加载");
                }

                break;
            case R.id.ar_buy_l:
                // When the purchase helper reports done, the info is reloaded, so bindReport
                // checks access again and can switch to the full report URL.
                PurchaseHelper.buyProduct(this, "report", reportId, price, new DoneCallback()
                {
                    @Override
                    public void onDone()
                    {
                        loadReportInfo();
                    }
                });
                break;
            case R.id.ar_vip_type:
                Intent intent = new Intent(this, VipPayActivity.class);
                // Passes the report's auth type to the VIP page as "power".
                intent.putExtra("power", authType);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Only a playing player is paused, and the row is reset to the start state to match.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            playIcon.setImageResource(R.mipmap.play_start);
            playText.setText("开始播放");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The player exists only after a play tap, hence the null check.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
    }
}

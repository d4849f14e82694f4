package cn.sylato.player.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.databinding.AiDetaliBinding;
import cn.sylato.player.viewmodel.AiDetailViewModel;
import cn.sylato.util.StringUtils;

/**
 * What the AI recognised in a cloud recording: its picture, the name with how sure it is (or the
 * AI's summary), and the description, which is fetched from the cloud when no summary came.
 * The cloud list opens it with the recording's fields as extras.
 */
@Route(path = "/player/playback/activity/AiDetail")
public class AiDetailActivity extends BaseCommActivity<AiDetaliBinding, AiDetailViewModel> {

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.ai_detali;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    /** The view model reads its fields when it is created, so they are set here, before that. */
    @Override
    public void initData() {
        Intent intent = getIntent();
        viewModel.isBird = intent.getBooleanExtra("isBird", false);
        viewModel.isAnimal = intent.getBooleanExtra("isAnimal", false);
        viewModel.wikiUrl = intent.getStringExtra("wiki_url");
        viewModel.confidence = intent.getStringExtra("confidence_level");
        viewModel.name = intent.getStringExtra("bird_name");
        viewModel.imgUrl = intent.getStringExtra("img");
        viewModel.uid = intent.getStringExtra("device_uid");
        viewModel.eventId = intent.getStringExtra("event_id");
        viewModel.llm_summary = intent.getStringExtra("llm_summary");
        if (StringUtils.isEmpty(viewModel.llm_summary)) {
            viewModel.getAIDetailDescription();
        }
    }
}

/*
 * Runs the live face check on screen. It starts the camera preview and feeds face frames to the
 * activity's shared CaldeTorViewModel, then reacts to that model's LiveData. The count down ends
 * by starting the shake-head step, a passed shake-head step starts the open-mouth step, a passed
 * open-mouth step uploads into the cache folder caldetor, and an error moves to the fail page.
 * Every change to the result, tip or upload state redraws the one tip line. onDestroyView undoes
 * the count down, the frame observer and the preview that onViewCreated set up.
 */
package com.dorvarex.girgir.caldetor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import axis.ServiceHub
import com.dorvarex.girgir.caldetor.CaldeTorViewModel
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.FragmentTag
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.IdentifyState
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.IdentifyingResult
import com.dorvarex.girgir.caldetor.CaldeTorViewModel.TipType
import com.dorvarex.girgir.caldetor.R
import com.duowan.voice.zeus.ThunderManager
import tv.athena.live.component.videoeffect.IVideoEffectService
import java.io.File

/**
 * The check itself: the camera's preview with its face frames going to the view model, a count
 * down, then the steps (shake the head, open the mouth); once both passed, the captured frames are
 * uploaded. A step that runs out of time fails the check.
 */
class CaldeTorIdentifyingFragment : Fragment() {

    /**
     * Scoped to the activity, so each read returns the one model the page fragments share; that
     * same instance is registered and later removed as the face-frame observer.
     */
    private val viewModel: CaldeTorViewModel
        get() = ViewModelProviders.of(requireActivity()).get(CaldeTorViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_caldetor_identifying, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countDown = view.findViewById<TextView>(R.id.tv_caldetor_countdown)
        val model = viewModel
        // reset comes before startCountDown, so a retry from the fail page begins from a cleared
        // model.
        model.reset()
        model.startCountDown()
        model.countDownInfoLiveData.observe(viewLifecycleOwner, Observer { info ->
            if (info == null) return@Observer
            // While counting, the text shows the seconds left (for example 3); at isFinish it goes
            // blank and the shake-head step begins.
            countDown.text = if (info.isFinish) "" else info.timeLeft.toString()
            if (info.isFinish) {
                model.startIdentify(IdentifyState.ING_SHAKE_HEAD)
            }
        })
        // Each SUCCESS starts the next step, so the states only move forward: shake head, then
        // open mouth, then upload. A GUIDE or any other result changes only the tip.
        model.identifyResultLiveData.observe(viewLifecycleOwner, Observer { result ->
            when {
                result == null -> {}
                result.result == IdentifyingResult.ERROR -> model.showFragment(FragmentTag.REVIEWFAIL)
                result.result == IdentifyingResult.SUCCESS && result.state == IdentifyState.ING_SHAKE_HEAD ->
                    model.startIdentify(IdentifyState.ING_OPEN_MOUTH)
                result.result == IdentifyingResult.SUCCESS && result.state == IdentifyState.ING_OPEN_MOUTH ->
                    model.startUploadFacePic(File(requireContext().cacheDir, "caldetor"))
            }
            // Runs for every result, null included, so the tip follows the step that has just
            // begun.
            showTip(view)
        })
        // Tip and upload changes carry no data here; showTip rereads all three LiveData values
        // itself.
        model.tipLiveData.observe(viewLifecycleOwner, Observer { showTip(view) })
        model.uploadingLiveData.observe(viewLifecycleOwner, Observer { showTip(view) })
        ThunderManager.startPreview(view.findViewById(R.id.fl_caldetor_preview), false)
        ServiceHub.getService(IVideoEffectService::class.java)?.observeFaceFrameData(model)
    }

    /**
     * The first matching case wins. Uploading hides every step tip, and no result or the PREPARE
     * state blanks the line. A face warning comes before the guide and step tips: state
     * ING_OPEN_MOUTH with tip type MULTI_FACE shows caldetor_identify_multi_face, not the
     * open-mouth tip.
     */
    private fun showTip(view: View) {
        val model = viewModel
        val result = model.identifyResultLiveData.value
        val tip = when {
            model.uploadingLiveData.value == true -> R.string.caldetor_identify_uploading
            result == null || result.state == IdentifyState.PREPARE -> 0
            model.tipLiveData.value?.type == TipType.FACE_OUT -> R.string.caldetor_identify_face_out
            model.tipLiveData.value?.type == TipType.MULTI_FACE -> R.string.caldetor_identify_multi_face
            result.result == IdentifyingResult.GUIDE -> R.string.caldetor_identify_guide
            result.state == IdentifyState.ING_SHAKE_HEAD -> R.string.caldetor_identify_shake_head
            else -> R.string.caldetor_identify_open_mouth
        }
        val text = view.findViewById<TextView>(R.id.tv_caldetor_tip)
        // 0 stands for no tip; setText(0) would fail the resource lookup, so the text is cleared
        // instead.
        if (tip == 0) text.text = "" else text.setText(tip)
    }

    /**
     * Undoes onViewCreated's setup: the count down stops, the model stops receiving face frames
     * and the preview closes.
     */
    override fun onDestroyView() {
        viewModel.stopCountDown()
        ServiceHub.getService(IVideoEffectService::class.java)?.removeObserveFaceFrameData(viewModel)
        ThunderManager.stopPreview(true)
        super.onDestroyView()
    }
}

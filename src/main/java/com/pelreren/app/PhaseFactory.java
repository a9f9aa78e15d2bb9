package com.pelreren.app;

import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

public class PhaseFactory
{
    /**
     * Creates a new phase instance on every call. Returns null both for 65535 and for undefined
     * ids.
     */
    public static PhaseBase createPhase(int id)
    {
        PhaseBase phase = null;

        switch (id) {
            case 1:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTitle");
                phase = new PhaseTitle();
                break;

            case 2:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseGame");
                phase = new PhaseGame();
                break;

            case 3:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseMenu");
                phase = new PhaseMenu();
                break;

            case 4:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseStageSelect");
                phase = new PhaseStageSelect();
                break;

            case 5:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseHelp");
                phase = new PhaseHelp();
                break;

            case 6:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseOption");
                phase = new PhaseOption();
                break;

            case 7:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseResult");
                phase = new PhaseResult();
                break;

            case 8:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseRecord");
                phase = new PhaseRecord();
                break;

            case 9:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseRanking");
                phase = new PhaseRanking();
                break;

            case 10:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTrialEnd");
                phase = new PhaseTrialEnd();
                break;

            // This is the id PhaseDebug uses to reopen itself on a tap.
            case 255:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseDebug");
                phase = new PhaseDebug();
                break;

            // no phase is created for this id
            case 65535:
                break;

            // An undefined id also returns null, just like 65535, but it is logged as an error.
            // Callers cannot tell the two cases apart from the return value.
            default:
                Log.e("[PhaseFactory::createPhase] 定義されていないフェーズを作成しようとしました");
                break;
        }

        return phase;
    }
}

/*
 * Turns an AppMain phase id into a newly constructed phase object and logs which class it builds.
 * PHASE_END and any id with no case return null, and the unknown case also logs an error, so a
 * caller must handle null. Each call builds a new instance, so asking twice for the same id gives
 * two separate objects.
 */
package com.pelreren.app;

import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

public class PhaseFactory
{
    public static PhaseBase createPhase(int id)
    {
        // Starts null so PHASE_END and the default case fall through to returning it unchanged.
        PhaseBase phase = null;

        switch (id) {
            // Case labels need compile-time constants, so each AppMain.PHASE_ value must be a
            // constant and all of them must differ, or this switch will not compile.
            case AppMain.PHASE_TITLE:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTitle");
                phase = new PhaseTitle();
                break;

            case AppMain.PHASE_GAME:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseGame");
                phase = new PhaseGame();
                break;

            case AppMain.PHASE_MENU:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseMenu");
                phase = new PhaseMenu();
                break;

            case AppMain.PHASE_STAGESELECT:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseStageSelect");
                phase = new PhaseStageSelect();
                break;

            case AppMain.PHASE_HELP:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseHelp");
                phase = new PhaseHelp();
                break;

            case AppMain.PHASE_OPTION:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseOption");
                phase = new PhaseOption();
                break;

            case AppMain.PHASE_RESULT:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseResult");
                phase = new PhaseResult();
                break;

            case AppMain.PHASE_RECORD:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseRecord");
                phase = new PhaseRecord();
                break;

            case AppMain.PHASE_RANKING:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseRanking");
                phase = new PhaseRanking();
                break;

            case AppMain.PHASE_TRIALEND:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTrialEnd");
                phase = new PhaseTrialEnd();
                break;

            case AppMain.PHASE_DEBUG:
                Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseDebug");
                phase = new PhaseDebug();
                break;

            // no phase is created for this id
            case AppMain.PHASE_END:
                break;

            // Reached by any id without a case above; unlike PHASE_END it logs an error, but both
            // return null.
            default:
                Log.e("[PhaseFactory::createPhase] 定義されていないフェーズを作成しようとしました");
                break;
        }

        return phase;
    }
}

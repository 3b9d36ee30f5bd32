/*
 * Bundles one templated job: the graphics object and its graphics data, job settings, magnetic
 * configuration and track data, and per-side settings keyed by CardSide.
 */
package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;

import java.util.List;
import java.util.Map;

public class TemplateJob {
    public ZebraGraphicsI zebraCardGraphics;
    public List<GraphicsInfo> graphicsData;
    public JobConfigInfo jobInfo;
    public MagConfigInfo magInfo;
    public MagTrackData magData;
    public Map<CardSide, JobSideConfigInfo> jobSideInfo;
}

/*
 * Draws a debug overlay on a copy of the result's original image. Each detected rectangle is
 * outlined in a colour chosen by detect_type, and for type 1 by rect_type, with a quality/size
 * label above it. A black text column then lists the image size, the focus rectangle, a summary
 * tuple, every rectangle and the stage timings. The annotated copy is returned, or null when there
 * is no original image.
 */
package com.evletix.tpaiface_doublerecording.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evletix.tpaiface_doublerecording.TPDoubleRecordingResult;

public class DrawUtils {

	private static final String TAG = "DrawUtils";
	private static int text_height = 35;

	public static Bitmap draw_face(TPDoubleRecordingResult result, Rect focus, int detect_type, int spend_time) {
		if (result.getOriginImage() == null)
			return null;
		Rect[] rect;
		int[] quality;
		int maxNumber;
		int min_quality; //最小清晰度
		long starttime = System.currentTimeMillis();
		//对图片做一个复制
		Bitmap dest = result.getOriginImage().copy(result.getOriginImage().getConfig(), true);
		Canvas canvas = new Canvas(dest);
		Paint p = new Paint();
		// 0 gives red, 2 gives white, and 1 picks yellow, blue or green from rect_type. Any other
		// value leaves the Paint's default black.
		if (detect_type == 0){
			p.setColor(Color.RED);
		} else if (detect_type == 1) {
			if (result.rect_type == 0) {
				p.setColor(Color.YELLOW);
			} else if (result.rect_type == 1) {
				p.setColor(Color.BLUE);
			} else {
				p.setColor(Color.GREEN);
			}
		} else if (detect_type == 2) {
			p.setColor(Color.WHITE);
		}
		p.setStrokeWidth(1);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextSize(text_height);
		p.setStyle(Paint.Style.STROKE);
		rect = result.object;
		//重绘脸部框
		for (int i = 0; i < rect.length; i++) {
			canvas.drawRect(rect[i], p);
			// Label is quality_width_height_iou, e.g. quality 80 on a 100x120 box with iou 5 gives
			// "80_100_120_5". result.quality must have at least as many entries as result.object.
			String sInform = String.format("%d_%d_%d_%d", result.quality[i], rect[i].width(), rect[i].height(), result.iou);
			canvas.drawText(sInform, rect[i].left, rect[i].top - 10, p);
		}

		min_quality = minQuality(result.quality);
		maxNumber = result.bestObjectNumber;
		int best_quality = result.bestQuality;
		int x = 5; //横坐标
		// 35 * 2.5 = 87.5 truncates to 87. The first text line sits at 35 + 87 = 122, and each
		// later line goes 35 px lower as h is pre-incremented (h = 2 gives 157).
		int y = (int) (text_height * 2.5); //纵坐标
		//图片尺寸定义
		Paint p_text = new Paint();
		p_text.setColor(Color.BLACK);
		p_text.setStrokeWidth(1);
		p_text.setTextSize(text_height);
		String sPicSize = String.format("采集图像宽%d,采集图像高%d",result.getOriginImage().getWidth(),result.getOriginImage().getHeight());
		String sRect = null;
		// Built for every non-zero type but drawn only for types 1 and 2.
		if (detect_type != 0)
			sRect = String.format("聚焦框坐标：%s", focus);
		// Tuple order: object count, minimum quality, best object number, best quality.
		String sElement = String.format("(%d,%d,%d,%d)", result.object.length, min_quality, maxNumber, best_quality);
		String totalTime = String.format("总耗时(毫秒):%d", spend_time);
		String frontTime = String.format("预处理耗时(毫秒):%d", result.time[0]);
		String detectTime = String.format("检测耗时(毫秒):%d", result.time[1]);
		String clearTime = String.format("清晰度耗时(毫秒):%d", result.time[2]);
		canvas.drawText(sPicSize, x, text_height + y, p_text);
		int h = 1;
		if (detect_type == 1 || detect_type == 2) {
			Paint p_focus = new Paint();
			p_focus.setStrokeWidth(1);
			p_focus.setStyle(Paint.Style.STROKE);
			p_focus.setColor(Color.parseColor("#FF8C00"));//橙色
			canvas.drawRect(focus, p_focus);
			canvas.drawText(sRect, x, text_height * (++h) + y, p_text);
		}
		canvas.drawText(sElement, x, text_height * (++h) + y, p_text);
		for (Rect r : result.object) {
			String s = r.toString();
			canvas.drawText(s, x, text_height * (++h) + y, p_text);
		}
		canvas.drawText(totalTime, x, text_height * (++h) + y, p_text);
		canvas.drawText(frontTime, x, text_height * (++h) + y, p_text);
		canvas.drawText(detectTime, x, text_height * (++h) + y, p_text);
		canvas.drawText(clearTime, x, text_height * (++h) + y, p_text);
		//画图耗时
		long endtime = System.currentTimeMillis();
		String drawTime = String.format("画图片耗时(毫秒):%d", endtime - starttime);
		canvas.drawText(drawTime, x, text_height * (++h) + y, p_text);
		return dest;
	}

	/**
	 * Returns the largest value boxed as Object, or -1 for an empty array.
	 */
	private static Object maxQuality(int[] quality) {
		int max = -1;
		if (quality.length > 0) {
			max = quality[0];
			for (int i : quality)
				if (max < i)
					max = i;
		}
		return max;
	}

	/**
	 * An empty array gives -1, which the summary tuple prints as the minimum quality.
	 */
	private static int minQuality(int[] quality) {
		int min = -1;
		if (quality.length > 0) {
			min = quality[0];
			for (int i : quality)
				if (min > i)
					min = i;
		}
		return min;
	}
}

/*
 * Reads the shrink.txt asset into one string, with line breaks dropped and outer whitespace
 * trimmed. On a read error it returns an empty string.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取缩水描述文件
 */
public class ShrinkTextReader {

    /**
     * 读取缩水规则
     */
    public static String readShrinkText(Context context) {
        StringBuilder result = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                assetManager.open("shrink.txt")))) {
            String string;
            // readLine strips line endings, so lines are joined end to end.
            while((string = reader.readLine()) != null) {
                result.append(string);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partly read text is discarded, so a failure gives an empty result instead of a
            // truncated one.
            result.delete(0, result.length());
        }
        return result.toString().trim();
    }
}

/*
 * Maps app-store platform indexes to code names; each constant's name string and index equal its
 * enum name and declaration position.
 */
package com.telnenia.app.common;

/**
 *各大平台参数，在各应用商店中取
 */
public enum PlatformCode
{
    IDYYB("IDYYB", 0), // 应用宝
    ID360("ID360", 1),
    ID91ZS("ID91ZS", 2), // 91助手
    IDMEIZU("IDMEIZU", 3), // 魅族
    IDWDJIA("IDWDJIA", 4), // 豌豆荚
    IDBAIDU("IDBAIDU", 5), // 百度
    IDGOOGLE("IDGOOGLE", 6), // google play
    IDXIAOMI("IDXIAOMI", 7); // 小米

    private String codeName;
    private int index;

    private PlatformCode(String codeName, int index)
    {
        this.codeName = codeName;
        this.index = index;
    }

    /**
     * Scans the constants in order, so getName(6) returns "IDGOOGLE", and an index with no
     * constant, such as 8, returns "unrecognized".
     */
    public static String getName(int index)
    {
        String codeName = "unrecognized";
        for (PlatformCode c : values())
        {
            if (c.getIndex() == index)
            {
                codeName = c.codeName;
                break;
            }
        }

        return codeName;
    }

    public int getIndex()
    {
        return index;
    }
}

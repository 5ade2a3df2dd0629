package kd.bos.schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import standin.Example;

/** Runs a scenario through the example, as the README's command does, and answers what it prints. */
public final class Scenario {

    private Scenario() {
    }

    /** The scenario is JSON; single quotes may stand for double quotes. */
    public static String run(String json) {
        return String.join("\n", Example.run(JSON.parseObject(json, Feature.OrderedField)));
    }
}

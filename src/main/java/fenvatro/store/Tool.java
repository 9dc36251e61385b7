package fenvatro.store;

/**
 * 工具类，Login 和 MainActivity 创建它
 */
public class Tool {
}

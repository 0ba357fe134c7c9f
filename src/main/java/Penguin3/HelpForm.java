/*
 * Form that shows a fixed help text, labelled with the given title, and has one command that
 * returns the display to the owning canvas.
 */
package Penguin3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form implements CommandListener {

    private GameLoopCanvas owner; 
    private StringItem helpItem;

    public HelpForm(GameLoopCanvas owner, String title, String content) {
        super("帮助");
        this.owner = owner;
        try {
            // The StringItem label is the title argument. The body covers the game description,
            // rules, controls, a tip and contact details.
            helpItem = new StringItem(title, "【描述】\n网络经典休闲小游戏的手机版，茶余饭后的绝佳选择！\n" +
                    "【规则】\n每轮挥五次杆。利用吊在树枝上的猴子、盘在地上的蛇等动物尽量向前飞行，第五次挥杆跌落的距离就是你最终的成绩。\n" +
                    "【操作】\n左功能键弹出游戏菜单；右功能键暂停/恢复游戏。按一下方向键确定发射角度，再按一下确定力量并挥杆。“设置”菜单玩家可以根据自己的需要重新设置。\n" +
                    "【提示】\n获取游戏攻略，查找更多信息请用手机访问：http://wap.studio.example\n"+
                    "【客服】\n示例网络集团，明日在线，今日再现。www.publisher.example。 " +
                    "客服电话：010-00000000，E－mail：service@publisher.example。 " +
                    "内容提供：示例工作室。");
            this.setCommandListener(this); // 指定由本类的commandAction方法来处理命令的执行        
            this.addCommand(new Command("了解", Command.CANCEL, 1));
            this.append(helpItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable s) { // 实现CommandListener中声明的commandAction方法，来处理命令的执行
        // Any command returns to the owner. show skips setCurrent when the owner is already
        // current.
        owner.show(owner); // 状态由Form转到主屏
    }
}

/*
 * Form that shows a final score with a nickname field. The OK command stores the name and adds the
 * score through the parent canvas once, and the cancel command returns to that canvas.
 */
package Penguin3;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreForm extends Form implements CommandListener {

    private ChoiceGroup choiceGroup;
    private MainCanvas parent = null;
    private StringItem scoreItem;
    private TextField nameField;
    private TextField spareField;
    private Command okCommand;
    private int score;
    private boolean submitted = false;

    public ScoreForm(MainCanvas owner, int score) {
        super("得分");
        parent = owner;
        this.score = score;
        // Exceptions while building the items are swallowed, so a failure leaves a partial form
        // instead of reaching the caller.
        try {
            scoreItem = new StringItem("", "您的得分:" + this.score + "分");
            // Prefilled from GameScene.playerName, which every submit overwrites; names are capped at
            // 8 characters.
            nameField = new TextField("您的昵称:", GameScene.playerName, 8, TextField.ANY);
            this.setCommandListener(this); // 指定由本类的commandAction方法来处理命令的执行
            okCommand = new Command("确定", Command.STOP, 1);
            this.addCommand(okCommand);
            this.addCommand(new Command("取消", Command.CANCEL, 1));
            this.append(scoreItem);
            this.append(nameField);
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable s) { // 实现CommandListener中声明的commandAction方法，来处理命令的执行
        // Only a command other than OK calls show. After OK, this form does not switch screens
        // itself.
        if (c != okCommand) { // 如果执行的不是确定命令
            parent.show(parent); // 状态由Form转到主屏
        } else {
            // submitted stops a repeated OK from adding the same score a second time.
            if (!submitted) { //还没有提交过
                // The shared name is updated before addScore, so the next ScoreForm opens
                // prefilled with this entry.
                GameScene.playerName = nameField.getString();
                parent.addScore(GameScene.playerName, score);
                submitted = true;
            }
        }

    }
}

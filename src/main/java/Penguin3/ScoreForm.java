package Penguin3;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreForm extends Form implements CommandListener {

    private ChoiceGroup ChoiceGroup;
    private MainCanvas parent = null;
    private StringItem ScoreItem;
    private TextField NameField;
    private TextField spareField;
    private Command OkCommand;
    private int score;
    private boolean submitted = false;

    public ScoreForm(MainCanvas owner, int score) {
        super("得分");
        parent = owner;
        this.score = score;
        try {
            ScoreItem = new StringItem("", "您的得分:" + this.score + "分");
            // Prefilled from GameScene.playerName, which every submit overwrites; names are capped at
            // 8 characters.
            NameField = new TextField("您的昵称:", GameScene.playerName, 8, TextField.ANY);
            this.setCommandListener(this); // 指定由本类的commandAction方法来处理命令的执行
            OkCommand = new Command("确定", Command.STOP, 1);
            this.addCommand(OkCommand);
            this.addCommand(new Command("取消", Command.CANCEL, 1));
            this.append(ScoreItem);
            this.append(NameField);
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable s) { // 实现CommandListener中声明的commandAction方法，来处理命令的执行
        // Any command other than OK, including cancel, returns to the main canvas without saving
        // the score.
        if (c != OkCommand) { // 如果执行的不是确定命令
            parent.show(parent); // 状态由Form转到主屏
        } else {
            // The flag makes repeated OK presses add this score only once per form.
            if (!submitted) { //还没有提交过
                GameScene.playerName = NameField.getString();
                parent.addScore(GameScene.playerName, score);
                submitted = true;
            }
        }

    }
}
